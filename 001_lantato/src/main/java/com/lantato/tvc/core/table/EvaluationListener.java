package com.lantato.tvc.core.table;

public interface EvaluationListener {

    /**
     * Invoked just before we start evaluating.
     * @param in The evaluation event
     */
    public void beforeEvaluation(EvaluationEvent in);
    
    /**
     * Fired before each required params step is evaluated.
     */
    public void beforeEvaluationParams(EvaluationEvent in);
    
    /**
     * Fired after each params step, including canceled ones; see isCanceled on the event.
     */
    public void afterEvaluationParams(EvaluationEvent in);

    /**
     * Fired for each params step that its client reports as not required.
     */
    public void skippedEvaluationParams(EvaluationEvent in);

    
    /**
     * Invoked after the table has been evaluated.
     * @param in The evaluation event
     */
    public void afterEvaluation(EvaluationEvent in);
    
}
