package com.draralio.apiautomator.constants;

public class URLConstants {
    // Path-reader (JSON path) service on the code navigation server (executionSettings.codeNavUrl)
    public static final String JSON_PATH_API_URL = "/code_nav/json_path";
}
