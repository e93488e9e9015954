/*
 * Tests how ConnectionService.invokeMethod reports MDM failures. An error result code from the MDM
 * surfaces as a ScaleIORemoteRuntimeException that carries that code, and a failed login names the
 * user taken from the Spring security context.
 */
package com.emc.s3g.scaleio.services;

import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.QueryTgtNetTestRequest;
import com.emc.ecs.api.net.gen.QueryTgtNetTestResponse;
import com.emc.ecs.api.net.gen.QueryUsersResponse;
import com.emc.ecs.api.net.gen.TgtKey;
import com.emc.s3g.scaleio.StandInMdmTestBase;

import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ConnectionServiceTest extends StandInMdmTestBase {

    @Test
    public void anMdmErrorCodeBecomesAScaleIORemoteRuntimeExceptionWithThatCode() {
        ConnectionService connectionService = context.getBean(ConnectionService.class);
        // The key id puts the SDS type's ordinal in the upper 32 bits and 0xfff in the lower 32
        // bits, which gives an SDS id the test expects the MDM not to know, so the query must fail
        // with NOT_FOUND.
        QueryTgtNetTestRequest unknownSds = new QueryTgtNetTestRequest().setTgtKey(new TgtKey().setId(((long) ObjectType.SDS_TYPE.ordinal() << 32) | 0xfff));
        ScaleIORemoteRuntimeException e = assertThrows(ScaleIORemoteRuntimeException.class,
                () -> connectionService.invokeMethod(QueryTgtNetTestResponse.class, Command.QueryTgtNetTest, unknownSds));
        assertEquals(ResultCode.NOT_FOUND, e.getResultCode());
    }

    @Test
    public void itLogsIntoTheMdmAsTheUserOfTheSecurityContext() {
        // With this password the login is expected to fail, and the message must name admin, the
        // user set here, so the test shows that invokeMethod logs in with this authentication.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", "wrong"));
        ScaleIORemoteRuntimeException e = assertThrows(ScaleIORemoteRuntimeException.class,
                () -> context.getBean(ConnectionService.class).invokeMethod(QueryUsersResponse.class, Command.QueryUsers, null));
        assertEquals("Failed to log into the MDM at 127.0.0.1 as admin", e.getMessage());
    }
}
