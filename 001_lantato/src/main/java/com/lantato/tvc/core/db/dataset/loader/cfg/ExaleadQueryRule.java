/*
 * Configures the query loader type given to the constructor. A PageSize child sets the page size,
 * and each Criterion under a Criteria element becomes a criterion object. At its start tag a
 * criterion is pushed with field and operator taken from the attributes. It then collects values
 * through addValue from its own text and from From, To and Value children. At its end tag it is
 * popped and added to the query loader beneath it on the stack.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery;
import com.lantato.tvc.log4j.Logger;

import org.xml.sax.Attributes;

public class ExaleadQueryRule extends CreateDataLoaderRule{
	private static final Logger logger = Logger.getLogger(ExaleadQueryRule.class);  

	public ExaleadQueryRule(Class<? extends DataLoader> type) {
		super(type);
	}

	@Override
	public void addDigesterRules(Digester d, String element) {
		logger.debug("Starting ExaleadQueryRule");
		
		d.addCallMethod(element + "/PageSize", "setPageSize", 0);
		
		d.addRuleSet(new CriterionRuleSet());
	}
	
	private static class CriterionRuleSet implements RuleSet{
		@Override
		public void addRuleInstances(Digester d) {
			
			d.addRule("*/Criteria/Criterion", new CreateCriterionRule());
			// The criterion is the stack top while its body is read, so text placed directly
			// inside Criterion is passed to the criterion's addValue.
			d.addCallMethod("*/Criteria/Criterion", "addValue", 0);
			
			d.addCallMethod("*/Criteria/Criterion/From", "addValue", 0);
			d.addCallMethod("*/Criteria/Criterion/To", "addValue", 0);
			d.addCallMethod("*/Criteria/Criterion/Value", "addValue", 0);
		}
		@Override
		public String getNamespaceURI() {
			return null;
		}
	}
	
	private static class CreateCriterionRule extends Rule {
		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			ExaleadQuery.Criterion criterion = new ExaleadQuery.Criterion();
			criterion.setField(attributes.getValue("field"));
			criterion.setOperator(ExaleadQuery.Operator.parse(attributes.getValue("operator")));
			getDigester().push(criterion);
		}

		@Override
		public void end(String namespace, String name) throws Exception {
			// This assumes the object under the criterion is the query loader, which holds only
			// when nothing else that pushes an object sits between the query element and
			// Criterion.
			ExaleadQuery.Criterion criterion = (ExaleadQuery.Criterion) getDigester().pop();
			ExaleadQuery exaleadQuery = (ExaleadQuery) getDigester().peek();
			exaleadQuery.addCriterion(criterion);
		}
	}
}
