/*
 * Implements every EvaluationListener callback as a no-op, so a subclass overrides only the events
 * it needs.
 */
package com.lantato.tvc.core.table;

public class EvaluationAdapter implements EvaluationListener {

    public void afterEvaluation(EvaluationEvent in) {
    }

    public void afterEvaluationParams(EvaluationEvent in) {
    }

    public void beforeEvaluation(EvaluationEvent in) {
    }

    public void beforeEvaluationParams(EvaluationEvent in) {
    }

    public void skippedEvaluationParams(EvaluationEvent in) {
    }

}
