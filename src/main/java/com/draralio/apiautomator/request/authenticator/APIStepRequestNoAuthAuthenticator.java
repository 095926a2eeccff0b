/*
 * Authenticator for steps that use no authentication; passes null execution settings to the base
 * class.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepEntity;

public class APIStepRequestNoAuthAuthenticator extends APIStepRequestAuthenticator {

    public APIStepRequestNoAuthAuthenticator(APIStepEntity apiStepEntity) {
        super(apiStepEntity, null);
    }
}
