/*
 * Always supplies an empty string entity, so a request without a body still gets a zero-length
 * entity instead of null, and no execution settings are needed.
 */
package com.draralio.apiautomator.request.body;

import com.draralio.apiautomator.entity.APIStepEntity;

import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class APIStepNoneRequestBody extends APIStepRequestBody {

  public APIStepNoneRequestBody(APIStepEntity apiStepEntity) {
    super(apiStepEntity, null);
  }

  @Override
  public HttpEntity processBodyEntity() {
    return new StringEntity("");
  }
}
