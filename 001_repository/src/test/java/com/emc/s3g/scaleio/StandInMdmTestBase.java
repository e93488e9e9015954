/*
 * JUnit base for repository tests that run against MdmStandIn. Once per test class,
 * startMdmAndContext starts MdmStandIn from the seed resource and points
 * gateway.configuration.file into the class's temporary folder. Next it builds the Spring context
 * and stores the MDM address through RestService; the property has to be set before the context is
 * built. The static context and MdmStandIn are shared by every test of the class and closed in
 * stopMdmAndContext. The helpers look up repositories by type name and resolve object names to ids
 * by listing all objects of a type.
 */
package com.emc.s3g.scaleio;

import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.repository.BaseRepository;
import com.emc.s3g.scaleio.repository.RepositoryFactory;
import com.emc.s3g.scaleio.services.RestService;
import com.emc.s3g.scaleio.services.ScaleIOException;
import standin.mdm.MdmStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Once per test class: the stand-in MDM on 127.0.0.1 seeded with standin-mdm-seed.txt, and the
 * program's Spring configuration with that address written to the gateway configuration. Each
 * test runs as the MDM user admin.
 */
public abstract class StandInMdmTestBase {

    /**
     * As a class rule, the folder exists before startMdmAndContext runs and is removed only after
     * stopMdmAndContext.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    protected static AnnotationConfigApplicationContext context;
    private static MdmStandIn mdm;

    @BeforeClass
    public static void startMdmAndContext() throws Exception {
        mdm = MdmStandIn.start("127.0.0.1", new File(StandInMdmTestBase.class.getResource("/standin-mdm-seed.txt").toURI()));
        // The gateway subfolder does not exist yet; the first updateConfiguration creates it.
        System.setProperty("gateway.configuration.file", new File(folder.getRoot(), "gateway/configuration.properties").getPath());
        context = new AnnotationConfigApplicationContext(RepositoryConfiguration.class);
        context.getBean(RestService.class).updateConfiguration(Collections.singletonMap("mdmAddresses", Collections.singletonList("127.0.0.1")));
    }

    @AfterClass
    public static void stopMdmAndContext() {
        // Either field can still be null if startup failed partway.
        if (context != null) {
            context.close();
        }
        if (mdm != null) {
            mdm.close();
        }
        System.clearProperty("gateway.configuration.file");
    }

    @Before
    public void logIn() {
        // Set before every test so each one starts as admin, whatever an earlier test left in the
        // SecurityContextHolder.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", "admin"));
    }

    protected static BaseRepository repository(String type) throws ScaleIOException {
        // The type is a name such as "Sds"; the cast gives access to the shared job methods used
        // by the tests.
        return (BaseRepository) context.getBean(RepositoryFactory.class).getRepository(type);
    }

    /**
     * The sorted names of the entities.
     */
    protected static List<String> names(Iterable<?> entities) {
        List<String> names = new ArrayList<>();
        for (Object entity : entities) {
            names.add(((Entity) entity).getName());
        }
        // nullsFirst is needed because System and Device entities come back without names.
        Collections.sort(names, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        return names;
    }

    /**
     * The hex id of the object of the type with the name, as the repository lists it.
     */
    protected static String hexId(String type, String name) throws ScaleIOException {
        // Linear scan of findAll; the first object with the name wins, and none at all fails the
        // test.
        for (Object entity : repository(type).findAll()) {
            if (name.equals(((Entity) entity).getName())) {
                return ((Entity) entity).getId();
            }
        }
        throw new AssertionError("no " + type + " " + name);
    }

    protected static Long id(String type, String name) throws ScaleIOException {
        // parseUnsignedLong lets ids whose top bit is set still parse; "ff" gives 255.
        return Long.parseUnsignedLong(hexId(type, name), 16);
    }

    protected static Long systemId() throws ScaleIOException {
        // Takes the first System listed.
        return Long.parseUnsignedLong(((Entity) repository("System").findAll().iterator().next()).getId(), 16);
    }

    /**
     * A request body of the keys and values given in turn.
     */
    protected static HashMap<String, Object> body(Object... keysAndValues) {
        HashMap<String, Object> body = new HashMap<>();
        // Reads the arguments in key/value pairs, so body("name", "sp1", "protectionDomainName",
        // "pd1") gives two entries; an odd count throws at i + 1, and a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }
}
