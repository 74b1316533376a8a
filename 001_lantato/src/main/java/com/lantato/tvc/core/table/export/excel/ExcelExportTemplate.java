/*
 * Declares the token constants of the Excel export template and builds a shared default template
 * from a class-path resource next to this class. Each token holds its placeholder text and
 * optional wrapper markup. A resolver passes a token its value, and the token writes it to the
 * context writer, escaping string values. Subclasses made with the protected no-argument
 * constructor copy the default template's token array and share its parsed lines.
 */
package com.lantato.tvc.core.table.export.excel;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ExcelExportTemplate extends Template {

	private static final Logger logger = Logger.getLogger(ExcelExportTemplate.class);

	public static final Token.StringToken ENCODING = new StringTokenImpl("${ENCODING}");
	public static final Token.StringToken AUTHOR = new StringTokenImpl("${AUTHOR}");
	public static final Token.StringToken CREATED = new StringTokenImpl("${CREATED}");
	/**
	 * SHEET_NAME wraps a non-null name in x:Name, for example <x:Name>Report</x:Name>; the three
	 * tokens above write the bare escaped value.
	 */
	public static final Token.StringToken SHEET_NAME = new StringTokenImpl("${SHEET_NAME}", "<x:Name>", "</x:Name>");

	/**
	 * These four tokens wrap a positive count in an element and write nothing at all for zero or
	 * negative values.
	 */
	public static final Token.IntToken SPLIT_HORIZONTAL = new MoreThanZeroToken("${SPLIT_HORIZONTAL}", "<x:SplitHorizontal>", "</x:SplitHorizontal>");
	public static final Token.IntToken TOP_ROW_BOTTOM_PANE = new MoreThanZeroToken("${TOP_ROW_BOTTOM_PANE}", "<x:TopRowBottomPane>", "</x:TopRowBottomPane>");
	public static final Token.IntToken SPLIT_VERTICAL = new MoreThanZeroToken("${SPLIT_VERTICAL}", "<x:SplitVertical>", "</x:SplitVertical>");
	public static final Token.IntToken LEFT_COLUMN_RIGHT_PANE = new MoreThanZeroToken("${LEFT_COLUMN_RIGHT_PANE}", "<x:LeftColumnRightPane>", "</x:LeftColumnRightPane>");

	/**
	 * The separator tokens write their single character unescaped and without wrappers.
	 */
	public static final Token.CharToken THOUSAND_SEPARATOR = new CharTokenImpl("${THOUSAND_SEPARATOR}");
	public static final Token.CharToken DECIMAL_SEPARATOR = new CharTokenImpl("${DECIMAL_SEPARATOR}");

	/**
	 * These are typed as plain Token, so a resolver writes their content itself rather than
	 * calling a typed write method.
	 */
	public static final Token TABLE_DATA = new StringTokenImpl("${TABLE_DATA}");
	public static final Token HEAD_CONTENT = new StringTokenImpl("${HEAD_CONTENT}");

	/**
	 * Set once in the static initializer; if the resource cannot be read, it holds a template
	 * without lines.
	 */
	private static Template singleton = null;

	static {
		// The static token fields are declared above this block, so they are already set when it
		// runs; moving the block higher would fill the array with nulls.
		singleton = new ExcelExportTemplate(getDefaultTemplateReader(), new Token[] {
				ENCODING,
				AUTHOR,
				CREATED,
				SHEET_NAME,
				TABLE_DATA,
				HEAD_CONTENT,
				SPLIT_HORIZONTAL,
				TOP_ROW_BOTTOM_PANE,
				SPLIT_VERTICAL,
				LEFT_COLUMN_RIGHT_PANE,
				THOUSAND_SEPARATOR,
				DECIMAL_SEPARATOR,
		});
	}

	protected static Reader getDefaultTemplateReader() {
		// The resource name has no extension and is resolved relative to this class's package.
		return getResourceAsReader(ExcelExportTemplate.class, "ExcelExportTemplate");
	}

	protected static Reader getResourceAsReader(Class<?> clazz, String resourceName) {
		try {
			// For a missing resource this returns null; the Template constructor then loads
			// nothing, and generate later throws NullPointerException.
			InputStream inputStream = clazz.getResourceAsStream(resourceName);
			if (inputStream == null) {
				return null;
			}
			// Template bytes are decoded as ISO-8859-1, whatever encoding the ENCODING token
			// writes.
			return new InputStreamReader(inputStream, "ISO-8859-1");
		} catch (IOException e) {
			logger.fatal("Error getting default template reader", e);
		}
		return null;
	}

	public static Template getDefault() {
		return singleton;
	}

	protected ExcelExportTemplate() {
		// Copies the token array and shares the parsed lines of the default template.
		super(getDefault());
	}

	public ExcelExportTemplate(Reader reader, Token[] tokens) {
		super(reader, tokens);
	}

	/**
	 * Base class for the token implementations.
	 *
	 * Write before String will be written before the value is written
	 * Write after String will be written after the value is written
	 *
	 */
	private static class TokenBase implements Token {

		private final String token;

		protected final String writeBefore;
		protected final String writeAfter;

		public TokenBase(final String token) {
			this(token, null, null);
		}

		public TokenBase(final String token, final String writeBefore, final String writeAfter) {
			this.writeBefore = writeBefore;
			this.writeAfter = writeAfter;
			this.token = token;
		}

		@Override
		public final String getToken() {
			return token;
		}
	}

	private static class StringTokenImpl extends TokenBase implements Token.StringToken {

		public StringTokenImpl(final String token) {
			super(token, null, null);
		}

		public StringTokenImpl(final String token, final String writeBefore, final String writeAfter) {
			super(token, writeBefore, writeAfter);
		}

		@Override
		public void write(final ResolverCtx ctx, final String value) throws IOException {
			// A null value writes nothing, not even the wrappers.
			if (value != null) {
				if (writeBefore != null) {
					ctx.getWriter().write(writeBefore);
				}
				ctx.getWriter().write(StringUtils.escapeXML(value));
				if (writeAfter != null) {
					ctx.getWriter().write(writeAfter);
				}
			}
		}
	}

	private static class IntTokenImpl extends TokenBase implements Token.IntToken {

		public IntTokenImpl(final String token, final String writeBefore, final String writeAfter) {
			super(token, writeBefore, writeAfter);
		}

		@Override
		public void write(final ResolverCtx ctx, final int value) throws IOException {
			// accept gates the whole write, wrappers included; this base version accepts every
			// value.
			if (accept(value)) {
				if (writeBefore != null) {
					ctx.getWriter().write(writeBefore);
				}
				ctx.getWriter().write(Integer.toString(value));
				if (writeAfter != null) {
					ctx.getWriter().write(writeAfter);
				}
			}
		}

		protected boolean accept(final int i) {
			return true;
		}
	}

	private static class CharTokenImpl extends TokenBase implements Token.CharToken {

		public CharTokenImpl(final String token) {
			super(token);
		}

		public CharTokenImpl(final String token, final String writeBefore, final String writeAfter) {
			super(token, writeBefore, writeAfter);
		}

		@Override
		public void write(final ResolverCtx ctx, final char value) throws IOException {
			if (writeBefore != null) {
				ctx.getWriter().write(writeBefore);
			}
			// The char is written as it is, with no XML escaping.
			ctx.getWriter().write(new char[] { value });
			if (writeAfter != null) {
				ctx.getWriter().write(writeAfter);
			}
		}
	}

	private static class MoreThanZeroToken extends IntTokenImpl {

		public MoreThanZeroToken(final String token, final String writeBefore, final String writeAfter) {
			super(token, writeBefore, writeAfter);
		}

		@Override
		protected boolean accept(final int i) {
			return i > 0;
		}
	}
}
