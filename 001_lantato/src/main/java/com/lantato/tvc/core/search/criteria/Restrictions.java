/*
 * Static factories that build each kind of criterion, ready to pass to Criteria.addCriterion.
 * Every factory first rejects a blank field name, then hands the field and values unchanged to the
 * matching criterion class.
 */
package com.lantato.tvc.core.search.criteria;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.criteria.criterion.BetweenCriterion;
import com.lantato.tvc.core.search.criteria.criterion.EqualCriterion;
import com.lantato.tvc.core.search.criteria.criterion.GreaterThanCriterion;
import com.lantato.tvc.core.search.criteria.criterion.InCriterion;
import com.lantato.tvc.core.search.criteria.criterion.LessThanCriterion;
import com.lantato.tvc.core.search.criteria.criterion.NotEqualCriterion;

import java.util.Arrays;
import java.util.Collection;

public class Restrictions {

	public static Criteria.Criterion equal(String field, Object value) {
		validateField(field);
		return new EqualCriterion(field, value);
	}

	public static Criteria.Criterion notEqual(String field, Object value) {
		validateField(field);
		return new NotEqualCriterion(field, value);
	}

	public static Criteria.Criterion greaterThan(String field, Object value) {
		validateField(field);
		return new GreaterThanCriterion(field, value);
	}

	public static Criteria.Criterion lessThan(String field, Object value) {
		validateField(field);
		return new LessThanCriterion(field, value);
	}

	/**
	 * Only the field name is checked; from and to are stored as given, including null.
	 */
	public static Criteria.Criterion between(String field, Object from, Object to) {
		validateField(field);
		return new BetweenCriterion(field, from, to);
	}

	/**
	 * InCriterion keeps this collection itself rather than a copy, so later changes to it also
	 * change the criterion's values.
	 */
	public static Criteria.Criterion in(String field, Collection<Object> values) {
		validateField(field);
		return new InCriterion(field, values);
	}

	/**
	 * Arrays.asList wraps the array without copying it, and the field check happens in the
	 * collection overload. For example, in("status", "A", "B") gives values [A, B], and
	 * in("status") gives an empty list.
	 */
	public static Criteria.Criterion in(String field, Object ... values) {
		return in(field, Arrays.asList(values));
	}

	/**
	 * Throws IllegalArgumentException whenever StringUtils.isBlank reports the name as blank, so
	 * no criterion is ever built for such a field.
	 */
	private static void validateField(String field) {
		if(StringUtils.isBlank(field)) {
			throw new IllegalArgumentException("The field to search on must not be blank");
		}
	}

}
