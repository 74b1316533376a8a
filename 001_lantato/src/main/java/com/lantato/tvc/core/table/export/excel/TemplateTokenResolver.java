/*
 * Callback that Template.generate invokes to write each token occurrence's replacement.
 */
package com.lantato.tvc.core.table.export.excel;

import java.io.IOException;

public interface TemplateTokenResolver {

	void replace(Token token, ResolverCtx ctx) throws IOException;
}
