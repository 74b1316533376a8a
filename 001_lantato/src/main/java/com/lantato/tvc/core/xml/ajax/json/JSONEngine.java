/*
 * Serves JSON service calls. It builds a JSONCall from the request path, creates a response only
 * when the call expects a value, and passes both with the JSON invoker to InvokerHelper. Then it
 * writes the response itself. The static helpers build endpoint URLs under the /json action.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.xml.ajax.InvokerHelper;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.core.xml.ajax.invoker.Invoker;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSONEngine extends TVCAction {

    /**
     * One invoker per action instance, exposed through getInvoker so subclasses can replace it.
     */
    private final Invoker invoker = new JSONInvoker();
    
    protected Invoker getInvoker() {
        return invoker;
    }
    
    /**
     * Subclasses override this to change the output format. A null response for "!" calls means
     * nothing is serialized.
     */
    protected JSONResponse getJSONResponse(JSONCall call, HttpServletRequest req) {
    	if(call.getExpectsReturnValue()) {
    		return new JSONResponse();
    	} else {
    		return null;
    	}
    }
    
    @Override
    public ActionForward executeImpl(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        JSONCall call = new JSONCall(req);
        JSONResponse response = getJSONResponse(call, req);
        InvokerHelper.getInstance().invoke(mapping, getServlet().getServletContext(), req, resp, getInvoker(), call, response);
        // Send happens after invocation has filled in the return value.
        if(response != null) {
        	response.send(resp);
        }
        return null;
    }
    
    public static void setContentType(HttpServletResponse resp) {
        resp.setContentType("application/json;charset="+TVCSystem.getInstance().getEncoding());        
    }
    
    /**
     * Returns null when the class lacks AjaxService; otherwise the annotation's value is the
     * service name.
     */
    public static String getEndpointURL(HttpServletRequest req, Class<?> clazz, String method) {
    	AjaxService as = clazz.getAnnotation(AjaxService.class);
        if(as != null) {
            return getEndpointURL(req, as.value(), method);
        } else {
            return null;
        }
    }

    /**
     * For service "Svc" and method "m" this yields the "/json" action URL plus "/Svc/m", the
     * segments JSONCall reads as service and method.
     */
    public static String getEndpointURL(HttpServletRequest req, String serviceName, String method) {
        return ActionUtils.getActionURL(req, "/json") + "/"+serviceName+"/"+method;
    }

}
