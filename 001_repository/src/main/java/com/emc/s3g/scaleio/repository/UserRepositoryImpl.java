/*
 * Serves users outside the poll mechanism: the poll hooks here return null, and findAll and
 * findOne send the dedicated QueryUsers and QueryUser commands instead. Both methods let a
 * ScaleIORemoteRuntimeException pass through unchanged. Any other exception is logged and replaced
 * by a ScaleIORemoteRuntimeException with ResultCode.ERROR. Lookups by request map or key go
 * through urlNotSupported.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.ObjectKey;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.QueryUserRequest;
import com.emc.ecs.api.net.gen.QueryUserResponse;
import com.emc.ecs.api.net.gen.QueryUsersResponse;
import com.emc.ecs.api.net.gen.UserKey;
import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.domain.User;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.ScaleIORemoteRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UserRepositoryImpl extends BaseRepository<User, com.emc.ecs.api.model.gen.User> implements UserRepository {

	@Override
	protected List<com.emc.ecs.api.model.gen.User> getGenObjects(QueryPollResponse queryPollResponse) {
		// Users are not read from poll responses; findAll below fetches them with its own command.
		return null;
	}

	@Override
	protected Class<User> getEntityClass() {
		return User.class;
	}

	@Override
	protected ObjectType getObjectType() {
		return null;
	}

	@Override
	protected com.emc.ecs.api.model.gen.User getHandledFromQuerySingleObjectResponse(
			QuerySingleObjectResponse querySingleObjectResponse) {
		return null;
	}

	@Override
	protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
		return null;
	}
	
	 @Override
	    public Iterable<User> findAll() {
	        List<User> results = null;
	        try {
	            // QueryUsers takes no request body, and the returned user data list is converted
	            // to entities by the base class.
	            QueryUsersResponse queryUsersResponse = connectionService.invokeMethod(QueryUsersResponse.class,Command.QueryUsers, null);
	            results = super.convertFromGenerated(queryUsersResponse.getUserDataList());
	        } catch(ScaleIORemoteRuntimeException e) {
	            // Remote errors are rethrown as they are, so they keep their own result code
	            // instead of being wrapped as a generic ERROR.
	            throw e;
	        } catch(Exception e) {
	            // For example, the message reads "Failed to find all instances of type: User".
	            String errorMsg = "Failed to find all instances of type: " + User.class.getSimpleName();
	            logger.error(errorMsg, e);
	            throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
	        }
	        return results;
	    }
	 
	 @Override
	 public User findOne(Long id) throws ScaleIORemoteRuntimeException {
	     try {
	            // A single QueryUser call is keyed by a UserKey holding the id, and its user data
	            // is converted by createEntity.
	            return super.createEntity(connectionService.invokeMethod(QueryUserResponse.class,
	                                                                        Command.QueryUser,
	                                                                        new QueryUserRequest().setUserKey(new UserKey().setUserId(id))).getUserData());
	        } catch (ScaleIORemoteRuntimeException e){
	            throw e;
	        } catch (Exception e) {
	            // The id appears in the message as a hex string, the same format the other
	            // repositories use for ids.
	            String errorMsg = "Failed to find type " + User.class.getSimpleName() + " id: " + RequestMapUtils.long2HexString(id);
	            logger.error(errorMsg, e);
	            throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
	        }
	 }
	 
	  @Override
	    public List<Entity> getSelectedInstances(HashMap<String, Object> requestMap) throws ScaleIOException {
	        // Selecting users by request map goes through urlNotSupported; the null return is
	        // reached only if that call returns normally.
	        urlNotSupported();
	        return null;
	    }

	    @Override
	    protected ObjectKey getObjectKey(Map<String, Object> requestMap) throws ScaleIOException {
	        urlNotSupported();
	        return null;
	    }
	    
	    @Override
	    public String getIdByKey(Map<String, Object> requestMap) throws ScaleIOException {
	        urlNotSupported();
	        return null;
	    }

}
