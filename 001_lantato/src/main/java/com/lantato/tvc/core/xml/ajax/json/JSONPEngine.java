/*
 * Variant of the JSON action that always builds a JSONP response, even for calls marked as
 * expecting no return value.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

public class JSONPEngine extends JSONEngine {
    
    @Override
    protected JSONResponse getJSONResponse(JSONCall call, HttpServletRequest req) {
        // An empty callback parameter becomes null, which makes the response use the default name.
        return new JSONPResponse(StringUtils.nullIfEmpty(req.getParameter("callback")));
    }
}
