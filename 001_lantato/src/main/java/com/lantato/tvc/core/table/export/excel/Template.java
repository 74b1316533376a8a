/*
 * Parses a line-based template once into literal text segments and token placeholders, then
 * replays them to a writer and lets a resolver write each placeholder. Loading keeps the exact
 * String instances returned by each token's getToken, and generate relies on them to tell
 * placeholders from literal text by identity. Empty lines and lines starting with # are dropped,
 * and every kept line ends with a newline.
 */
package com.lantato.tvc.core.table.export.excel;

import com.lantato.tvc.core.table.ModeUtils;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.log4j.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class Template {

	private static final Logger logger = Logger.getLogger(Template.class);

	private final Token[] tokens;
	private List<String> template;

	public Template(final Reader reader, Token[] tokens) {
		if (tokens == null) {
			// A null token array becomes empty, so every line loads as plain text.
			tokens = new Token[0];
		}
		this.tokens = tokens;

		try {
			if (reader != null) {
				load(reader);
			}
		} catch (IOException e) {
			// On a read failure the template list stays null, and generate throws
			// NullPointerException.
			logger.fatal("Error loading template", e);
		}
	}

	public Template(final Template template) {
		this.tokens = new Token[template.tokens.length];
		System.arraycopy(template.tokens, 0, this.tokens, 0, this.tokens.length);
		// The line list is wrapped unmodifiable, so both copies read the same lines.
		this.template = template.template;
	}

	protected void load(final Reader reader) throws IOException {
		final List<String> template = new LinkedList<String>();

		BufferedReader br = null;

		if (reader instanceof BufferedReader) {
			br = (BufferedReader) reader;
		} else {
			br = new BufferedReader(reader);
		}

		try {
			String line;

			while ((line = br.readLine()) != null) {
				if (line.length() > 0 && !line.startsWith("#")) {
					int off;
					// Each pass finds the earliest occurrence of any token from off onward, adds
					// the text before it and the token string, and moves past it. For example,
					// "<n>${AUTHOR}</n>" gives "<n>", "${AUTHOR}" and "</n>" plus a newline.
					for (off = 0; off < line.length();) {
						int tok = -1;
						int pos = -1;
						for (int i = 0; i < tokens.length; i++) {
							final int p = line.indexOf(tokens[i].getToken(), off);
							if (p != -1) {
								if (pos == -1 || p < pos) {
									pos = p;
									tok = i;
								}
							}
						}

						if (tok == -1) {
							break;
						}

						// A token at the start of the remaining text first adds an empty literal
						// segment.
						template.add(line.substring(off, pos));
						template.add(tokens[tok].getToken());

						off = pos + tokens[tok].getToken().length();
					}

					// off stays 0 only when no token was found, so the whole line is kept as one
					// segment.
					if (off == 0) {
						template.add(line + "\n");
					} else {
						template.add(line.substring(off) + "\n");
					}
				}
			}
		} finally {
			try {
				// The reader is closed here even when the caller passed it in, and failures to
				// close are ignored.
				br.close();
			} catch (final IOException e) {
			}
		}

		this.template = Collections.unmodifiableList(template);
	}

	public void generate(final TemplateTokenResolver resolver, final ResolverCtx ctx) throws IOException {
		if (template == null) {
			throw new NullPointerException();
		}

		if (ctx == null) {
			throw new NullPointerException();
		}

		for (final String string : template) {
			final String s = string;
			boolean found = false;
			// Token parts are the token instances themselves, so identity comparison is used
			for (int j = 0; j < tokens.length; j++) {
				if (s == tokens[j].getToken()) {
					resolver.replace(tokens[j], ctx);
					found = true;
					break;
				}
			}

			if (!found) {
				// Literal segments, including their trailing newline, are copied unchanged.
				ctx.getWriter().write(s);
			}
		}
	}

	public void generate(final TemplateTokenResolver resolver, final Writer writer, final TableBean<? extends TableData> table) throws IOException {
		// The mode is read once per generate call, and every call to the context returns that
		// value.
		final int mode = ModeUtils.getMode(table);
		final ResolverCtx ctx = new ResolverCtx() {
			@Override
			public TableBean<? extends TableData> getTableBean() {
				return table;
			}

			@Override
			public int getTableMode() {
				return mode;
			}

			@Override
			public Writer getWriter() {
				return writer;
			}
		};
		generate(resolver, ctx);
	}
}
