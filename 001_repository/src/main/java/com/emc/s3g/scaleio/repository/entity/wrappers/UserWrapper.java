/*
 * Adapts a generated User object to the User entity. The name passes straight through, and the
 * role is converted through evaluateEnum into UserRole.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.User;
import com.emc.s3g.scaleio.domain.enums.UserRole;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;

public class UserWrapper extends Wrapper<User, com.emc.ecs.api.model.gen.User> implements User {


    /**
     * Wrapper does not keep type2Properties.
     */
    public UserWrapper(com.emc.ecs.api.model.gen.User instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public UserRole getUserRole() {
        return evaluateEnum(instance.getUserRole(), UserRole.class);
    }
}
