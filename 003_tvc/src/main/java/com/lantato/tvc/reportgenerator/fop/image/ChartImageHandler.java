/*
 * Handles the "chart" type: normalizes the spec into a "tvc:chartconfig" reference, loads that
 * chart configuration in an environment carrying the optional objectId parameter, and renders it
 * into a PNG reference. Any failure yields null.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.chart.ChartProvider;
import com.lantato.tvc.core.gui.chart.config.ChartConfigDef;
import com.lantato.tvc.core.gui.chart.config.ChartConfigFactory;
import com.lantato.tvc.core.util.userdata.ClientUserData;
import com.lantato.tvc.core.util.userdata.UserData;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;

public class ChartImageHandler extends ImageHandler {

	private static final Logger logger = Logger.getLogger(ChartImageHandler.class);

	@Override
	public ImageRef getImage(String spec, Map<String, String[]> params) {
		try {
			Environment env = new Environment();
			// Only the first objectId value is used; other parameters still reach the chart
			// through ClientUserData.
			if (params != null) {
				String[] value = params.get("objectId");
				if (value != null && value.length > 0) {
					env.setObjectId(value[0]);
				}
			}

			final String TYPE = "tvc:chartconfig";
			// Normalization examples: "sales" becomes "tvc:chartconfig/sales", "/sales" becomes
			// "tvc:chartconfig/sales", and "dir/sales" becomes "tvc:chartconfig:dir/sales".
			if (!spec.startsWith(TYPE)) {
				int dash = spec.indexOf("/");
				if (dash == -1) {
					spec = TYPE + "/" + spec;
				} else if (dash == 0) {
					spec = TYPE + spec;
				} else {
					spec = TYPE + ":" + spec;
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("About to create chart: %s [objectId=%s]", spec, env.getObjectId()));
			}
			ChartConfigDef def = ChartConfigFactory.getInstance().loadChartConfig(spec, env);
			// The full parameter map, not only objectId, goes to the chart provider as user data.
			UserData ud = new ClientUserData(env, params);
			ChartProvider provider = def.createChartProvider(ud);
			return new PNGImageRef(provider.createImage());
		} catch (Exception t) {
			logger.warn("Unable to create chart?? [chart=" + spec + "]", t);
			// Null lets ImageResolver try later handlers that accept "chart".
			return null;
		}
	}

	@Override
	public boolean isHandled(String type) {
		return "chart".equals(type);
	}

}
