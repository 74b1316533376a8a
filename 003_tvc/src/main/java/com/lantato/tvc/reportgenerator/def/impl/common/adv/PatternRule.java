/*
 * Collects the child values of a pattern element into a list and writes them, joined by commas,
 * into one string property of the enclosing data producer. begin pushes an empty list that the
 * child "add" rules fill. end pops the list, peeks at the producer under it and hands both to add.
 * For Type children A and B and the property typePattern, the producer receives "A,B", with each
 * name first mapped through Naming when resolution is on.
 */
package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.commons.beanutils.PropertyUtils;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.impl.dataset.DataProducer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class PatternRule extends Rule {
	
	private static final Logger logger = Logger.getLogger(PatternRule.class);
	private final String property;
	private final char separator;
	private final boolean resolve;
	
	PatternRule(final String property) {
		this(property, ',', true);
	}

	PatternRule(final String property, final boolean resolve) {
		this(property, ',', resolve);
	}

	private PatternRule(final String property, final char separator, final boolean resolve) {
		this.property = property;
		this.separator = separator;
		this.resolve = resolve;
	}

	@Override
	public final void begin(final String ns, final String name, final Attributes attributes) throws Exception {
		getDigester().push(new ArrayList<String>());
	}

	@Override
	public final void end(final String ns, final String name) throws Exception {
		@SuppressWarnings("unchecked")
		List<String> list = (List<String>)getDigester().pop();
		DataProducer dp = (DataProducer) getDigester().peek();
		add(list, dp);
	}

	/**
	 * Each item is replaced by Naming.getRealName(item, item), which passes the item itself as the
	 * second argument. Any failure, including an unknown property name, is logged and leaves the
	 * producer's property unchanged.
	 */
	protected void add(final List<String> list, final DataProducer dp) {
		try {
			if( resolve ) {
				Naming n = Naming.getInstance();
				for( int i=0; i<list.size(); i++ ) {
					String item = list.get(i);
					list.set(i, n.getRealName(item, item));
				}
			}
			PropertyUtils.setProperty(dp, property, StringUtils.concat(list, separator));
		} catch( Exception e ) {
			logger.error(e, e);
		}
	}
}
