/*
 * Prepares an image flow for the request and forwards to the view. If the config parameter is
 * blank, a default definition is built from request parameters. Otherwise the named configuration
 * is loaded through ImageFlowFactory. On both paths the flow is bound to the request before
 * forwarding, so code handling that request can look it up.
 */
package com.lantato.tvc.core.gui.imageflow.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.definition.xml.XmlImageFlowDef;
import com.lantato.tvc.core.gui.imageflow.model.ImageFlow;
import com.lantato.tvc.core.gui.imageflow.model.ImageFlowFactory;
import com.lantato.tvc.core.gui.imageflow.model.Mode;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageFinder;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImagesForObjectFinder;
import com.lantato.tvc.core.gui.util.Unit;
import com.lantato.tvc.core.gui.util.Value;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewImageFlow extends NewTxAction {

    @Override
    public ActionForward execute(TxContext txcontext, ActionMapping mapping,
            ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Environment environment = RequestUtils.newEnv(request, response);

        // Create the ImageFlow and bind it to the request.
        ImageFlow flow = null;

        String config = request.getParameter("config");
        // Null, empty and whitespace-only values all take the default path.
        if(StringUtils.isOnlyWhitespaceOrEmpty(config)) {
            // No config found, use default parameters.
            XmlImageFlowDef def = new XmlImageFlowDef();

            // height=100%
            def.setHeight(new Value(Unit.PERCENT, new BigDecimal(100)));

            // images for the object, format from the request or large
            ImageFinder imgFinder = new ImagesForObjectFinder(null,
                    ImageFormat.parse(RequestUtils.getParameter(request, "format"),
                            ImageFormat.LARGE), null);
            // The finder uses the format parameter, or LARGE when that parameter yields no format.
            def.setImageFinder(imgFinder);

            // mode from the request
            def.setMode(Mode.parse(request.getParameter("mode")));

            // Both paths get the same environment created from this request and response.
            flow = new ImageFlow(def, environment);
        } else {
            flow = ImageFlowFactory.get(config, environment);
        }

        // Binding must happen before the forward, so the view rendered by the forward can find the
        // flow on the request.
        flow.bind(request);
        return mapping.findForward("view");
    }
}
