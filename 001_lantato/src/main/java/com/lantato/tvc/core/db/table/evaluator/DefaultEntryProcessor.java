/*
 * Applies per-row visibility, navigability, selectability and highlighting conditions read from
 * the environment. prepareEvaluation registers each configured condition, after macro resolution,
 * as an evaluate[...] select. process reads the same statement back for each row and clears the
 * matching flag when the result is "false". The ALL array's order carries meaning: even indexes
 * are object-side conditions, odd indexes are relationship-side ones, and each adjacent pair maps
 * to one flag.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.util.StringUtils;

public class DefaultEntryProcessor implements EntryProcessor
{
    
    /**
     * Index parity picks the side, and the index pair picks the flag in process's switch, so
     * entries must stay in pairs in this order.
     */
    private static String[] ALL = {
        "visible.if.object",
        "visible.if.relationship",
        "navigable.if.object",
        "navigable.if.relationship",
        "selectable.if.object",
        "selectable.if.relationship",
        "highlighted.if.object",
        "highlighted.if.relationship"
    };
    
    @Override
    public void prepareEvaluation(EvaluationInput input)
    {
        Environment env = input.getEnv();
        
        for (int i = 0; i < ALL.length; i++){
            String s = env.getString(ALL[i]);
            if (s != null) {
                // Must build exactly the string that process looks up, since values are keyed by
                // the statement text.
                s = "evaluate["+SelectExpressionMacroResolver.parse(s) + "]";
                if (i % 2 == 0) {
                    input.addSelectBus(s);
                }
                else {
                    input.addSelectRel(s);
                }
            }
        }
    }
    
    
    @Override
    public void process(EvaluatedData data, Table table, TableClient client)
    {
        TableClient.Entry e = data.getEntry();
        Environment env = data.getEnv();
        
        for (int i = 0; i < ALL.length; i++) {
            String statement = env.getString(ALL[i]);
            if (statement != null) {
                SelectedData sd;
                
                if (i % 2 == 0) {
                    sd = data.getObjectData();
                }
                else {
                    sd = data.getRelationshipData();
                }
                
                // A condition whose side has no data for this row is skipped.
                if (sd != null) {
                    statement = SelectExpressionMacroResolver.parse(statement);
                    
                    String value = sd.getSelectValue("evaluate["+statement+"]");
                    
                    // Only the exact value "false", in any case and without trimming, clears a
                    // flag. Flags are never set to true here, and either condition of a pair can
                    // clear the shared flag.
                    if (!StringUtils.isOnlyWhitespaceOrEmpty(value) &&
                            "false".equalsIgnoreCase(value)) {
                        switch (i){
                        case 0:
                        case 1:
                            e.setVisible(false);
                            break;
                        case 2:
                        case 3:
                            e.setNavigable(false);
                            break;
                        case 4:
                        case 5:
                            e.setSelectable(false);
                            break;
                        case 6:
                        case 7:
                            e.setHighlighted(false);
                            break;
                        }
                    }
                }
            }
        }
    }
}
