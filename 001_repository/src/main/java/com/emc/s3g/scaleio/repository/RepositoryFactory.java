/*
 * Resolves a repository bean from a short type name by turning it into a repository interface
 * name, loading that interface and asking the Spring bean factory for the bean implementing it.
 * Each lookup also sets the ConnectionService bean on the returned repository before handing it
 * back.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.services.ConnectionService;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.ScaleIOServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy
public class RepositoryFactory implements BeanFactoryAware {

    private BeanFactory beanFactory;
	private Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * Returns a Repository of a given objectType.
     * throws {@link com.emc.s3g.scaleio.services.ScaleIOException}
     * @param className specifies objects a Repository need to be returned
     *
     * @return Repository of a given className
     */
    public Object getRepository(String className) throws ScaleIOException {
        logger.debug("Looking for repository for type {}", className);
        // Case-sensitive: "Sdc" becomes com.emc.s3g.scaleio.repository.SdcRepository, which
        // SdcRepositoryImpl implements.
        String repositoryClassName = "com.emc.s3g.scaleio.repository." + className + "Repository";

        try {
            Class<?> clazz = Class.forName(repositoryClassName);
            logger.debug("looking for repository class {}", clazz);
            // The cast requires the bean to extend BaseRepository; since the repositories are lazy
            // beans, the first lookup creates the instance.
            BaseRepository repository = (BaseRepository) beanFactory.getBean(clazz);
            repository.setConnectionService(beanFactory.getBean(ConnectionService.class));
            return repository;
        } catch (ClassNotFoundException e) {
            logger.error("{} is not supported. Class not found: {}", className, repositoryClassName);
            throw new ScaleIOServiceException(className + " is not supported", ScaleIOServiceException.ServiceStatus.NOT_SUPPORTED);
        }
    }

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}
}
