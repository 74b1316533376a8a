/*
 * Renders one top-panel form field as HTML: a wrapper div holding a label div and a value div,
 * where each cell value becomes either read-only text or an editing control. renderField drives
 * the flow, and renderFieldValues picks editing only when both the render context and the cell are
 * editable. renderFieldValueForEditing then chooses a combo box, text area, text box, date input,
 * autocomplete select, type field or object field from the column settings and range values. Each
 * control calls the handle* helpers right after startElement, before any text or child element, so
 * their attributes land on that control. getHeadResources supplies the scripts and style sheets
 * that autocomplete fields need.
 */
package com.lantato.tvc.core.gui.toppanel.form.render;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.annotation.Remove2016;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.gui.resource.ContextPath;
import com.lantato.tvc.core.gui.resource.JavaScript;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.impl.BooleanRangeValue;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.gui.theme.render.IconRenderer;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.definition.FieldDef;
import com.lantato.tvc.core.html.format.FormatWriter;
import com.lantato.tvc.core.html.format.Formatter;
import com.lantato.tvc.core.html.format.NewLineFormatter;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Has no instance fields; every method reads what it needs from the FieldRenderContext passed in,
 * so the one shared instance can render any field.
 */
public class DefaultFieldCellRenderer implements FieldCellRenderer
{
	
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_ARG_PREFIX = "AutoCompleteArg_";
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_CASESENSITIVE = "AutoCompleteCaseSensitive";
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_CONTAINS = "AutoCompleteContains";
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_HANDLER = "AutoCompleteHandler";
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_LIMIT = "AutoCompleteLimit";
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_LOCALIZE = "AutoCompleteLocalize";
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private static final String AUTO_COMPLETE_URL = "AutoCompleteURL";
	
	/**
	 * Created once when the class loads and returned by getInstance.
	 */
	private static FieldCellRenderer instance = new DefaultFieldCellRenderer();
	/**
	 * When this setting is present, editing renders an object field and handleSearch adds a "..."
	 * search button.
	 */
	private static final String SEARCH_CONFIG = "SearchConfig";
	/**
	 * When this setting is present, editing renders a type field, and its value becomes the
	 * rootTypes autocomplete argument.
	 */
	private static final String TYPE = "Type";
	/**
	 * Filled once in the static block below; getHeadResources copies it with addAll, so callers
	 * never receive this list itself.
	 */
	private static final Collection<Resource> AUTOCOMPLETE_RESOURCES = new ArrayList<Resource>();
	
	/**
	 * Entries are added in this order, and getHeadResources returns them in the same order.
	 */
	static
	{
		AUTOCOMPLETE_RESOURCES.add(ContextPath.DEFAULT);
		AUTOCOMPLETE_RESOURCES.add(new StyleSheetRef("../tvc/core/styles/jquery-ui-lightness/jquery-ui.css"));
		AUTOCOMPLETE_RESOURCES.add(new StyleSheetRef("../tvc/core/libs/selectize/css/selectize.bootstrap3.css"));
		AUTOCOMPLETE_RESOURCES.add(new JavaScriptRef("../tvc/core/libs/selectize/js/selectize.js"));
		AUTOCOMPLETE_RESOURCES.add(new JavaScriptRef("../tvc/core/scripts/jquery.tvcselectize.js"));
		AUTOCOMPLETE_RESOURCES.add(new JavaScriptRef("../tvc/core/scripts/tvcTopPanelAutoComplete.js"));
	}
	
	public static FieldCellRenderer getInstance()
	{
		return instance;
	}
	
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016 
	private void addAutoCompleteArg(HtmlWriter writer, String name, Object value)
	{
		// Written as attribute "ac_arg_<name>" with the value "argName|argValue".
		writer.addAttribute("ac_arg_"+name, name+"|"+value);
	}
	
	/**
	 * Returns an empty list for fields that are not autocomplete. For autocomplete fields it adds
	 * the shared resources and, when custom settings text is present, an inline script that
	 * assigns that text to a window variable. For a field id "owner" that script reads
	 * window['ac_options_owner'] = <settings>, the same name renderAutoComplete writes into
	 * data-var-name.
	 */
	@Override
	public List<Resource> getHeadResources(FieldRenderContext ctx)
	{
		List<Resource> resources = new ArrayList<Resource>();
		
		FieldDef def = ctx.getField().getField();
		if (def.isAutoComplete())
		{
			resources.addAll(AUTOCOMPLETE_RESOURCES);
			
			String customSettings = def.getAutoCompleteSettings();
			if (StringUtils.isNotBlank(customSettings))
			{
				// The settings text is inserted as written, so it must itself be a valid
				// JavaScript expression.
				resources.add(new JavaScript("window['"+getAutoCompleteVarName(ctx.getField())+"'] = "+customSettings));
			}
		}
		
		return resources;
	}
	
	/**
	 * Builds the id from form id, field id and value index, so each value of a multi-valued cell
	 * gets its own id; form "f1", field "name", index 0 gives "f1-name-value0". Update handlers,
	 * search callbacks and date icons all refer to the control by this id.
	 */
	@Override
	public String getInputId(Field field, CellValue value)
	{
		return field.getForm().getId() + "-" + field.getFieldId() + "-value"
			+ value.getIndex();
	}
	
	private String getInputId(FieldRenderContext ctx, CellValue value)
	{
		return getInputId(ctx.getField(), value);
	}
	
	/**
	 * Builds the JavaScript call run when a control loses focus, with empty success and error
	 * callbacks. For a plain field with id "f1-name-value0" the result is
	 * updateField('f1-name-value0', function success(reloaded) {}, function error(message) {});
	 * autocomplete fields call updateAutocompleteField instead.
	 */
	public String getUpdateFieldEventHandler(FieldRenderContext ctx,
		CellValue value)
	{
		StringBuilder handler = new StringBuilder();
		String method = ctx.getField().getField().isAutoComplete() ? "updateAutocompleteField" : "updateField";
		handler.append(method).append("('");
		handler.append(getInputId(ctx, value));
		handler.append("', function success(reloaded) {}, function error(message) {});");
		
		return handler.toString();
	}
	
	/**
	 * Reads "Input Width" first and falls back to "InputWidth" only when the first is 0 or less.
	 * With "Input Width" unset and "InputWidth" 120, it writes style="width:120px;". When both are
	 * 0 or less, no style is written.
	 */
	private void handleAppearance(FieldRenderContext ctx)
	{
		ColumnSettings settings = ctx.getField().getColumn().getSettings();
		HtmlWriter writer = ctx.getHtmlWriter();
		
		int width = settings.getSetting("Input Width", 0);
		if (width <= 0)
		{
			width = settings.getSetting("InputWidth", 0);
		}
		if (width > 0)
		{
			writer.addAttribute("style", "width:" + width + "px;");
		}
	}
	
	/** @deprecated To be removed 2016 */
	@Deprecated
	@Remove2016
	private boolean handleAutoComplete(FieldRenderContext ctx, HtmlWriter writer, ColumnSettings settings, String handlerOverride)
	{
		// An explicit AutoCompleteURL setting wins. Otherwise a handler name, taken from the
		// AutoCompleteHandler setting or else from handlerOverride, yields the JSON action URL
		// ending in /autocomplete/perform, and the handler name is added as an argument.
		String autoCompleteURL = settings.getSetting(AUTO_COMPLETE_URL);
		if (autoCompleteURL == null)
		{
			String autoCompleteHandler = settings.getSetting(AUTO_COMPLETE_HANDLER);
			if (autoCompleteHandler == null)
			{
				// renderTypeField passes "type" and renderObjectField passes null, so an object
				// field gets a URL only from its own AutoCompleteURL or AutoCompleteHandler
				// setting.
				autoCompleteHandler = handlerOverride;
			}
			if (autoCompleteHandler != null)
			{
				StringBuilder s = new StringBuilder();
				s.append(ActionUtils.getActionURL(ctx.getRequest(), "/json", true));
				s.append("/autocomplete/perform");
				autoCompleteURL = s.toString();
				
				addAutoCompleteArg(writer, "handler", autoCompleteHandler);
			}
		}
		else
		{
			autoCompleteURL = DirectoryMacroResolver.parse(autoCompleteURL);
			// If AEF is unavailable, the exception is swallowed and the macro-resolved URL is used
			// as it is.
			try
			{
				autoCompleteURL = AEFUtils.getCommonResourceURL(ctx.getRequest(), autoCompleteURL);
			}
			catch (AEFUnavailableException ignore) {}
		}
		
		// With a URL, the method writes the autocomplete attributes and returns true. Without one,
		// it marks the input readonly and returns false; renderTypeField adds rootTypes only on
		// true.
		if (autoCompleteURL != null)
		{
			
			writer.addAttribute("autocompleteurl", autoCompleteURL);
			// renderObjectField and renderTypeField do not call handleValidation, so for those
			// inputs this is the only place the required attribute is written.
			if (settings.getSetting("Required", false))
			{
				writer.addAttribute("required", "true");
			}
			
			// Defaults are limit -1, case-sensitive false, contains true and localize true, and
			// all four are written as arguments on every call that has a URL.
			int limit = settings.getSetting(AUTO_COMPLETE_LIMIT, -1);
			boolean caseSensitive = settings.getSetting(AUTO_COMPLETE_CASESENSITIVE, false);
			boolean contains = settings.getSetting(AUTO_COMPLETE_CONTAINS, true);
			boolean localize = settings.getSetting(AUTO_COMPLETE_LOCALIZE, true);
			
			addAutoCompleteArg(writer, "limit", limit);
			addAutoCompleteArg(writer, "caseSensitive", caseSensitive);
			addAutoCompleteArg(writer, "contains", contains);
			addAutoCompleteArg(writer, "localize", localize);
			
			// Passes on every setting whose name starts with the AutoCompleteArg_ prefix, using
			// the text after the last occurrence of the prefix as the argument name. A setting
			// "AutoCompleteArg_where" with value "x" becomes attribute ac_arg_where="where|x".
			Iterator<String> itr = settings.getSettingNames();
			while (itr.hasNext())
			{
				String name = itr.next();
				if (name.startsWith(AUTO_COMPLETE_ARG_PREFIX))
				{
					String value = settings.getSetting(name);
					String argName = com.lantato.tvc.commons.lang.StringUtils
						.substringAfterLast(name, AUTO_COMPLETE_ARG_PREFIX);
					addAutoCompleteArg(writer, argName, value);
				}
			}
			return true;
		}
		else
		{
			writer.addAttribute("readonly");
			return false;
		}
	}
	
	/**
	 * Writes the control's id together with the value index, field id, top panel id, form id and
	 * column label, which together identify this value on the page.
	 */
	private void handleIdentity(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		
		writer.addAttribute("id", getInputId(ctx, value));
		writer.addAttribute("cellValue", value.getIndex());
		writer.addAttribute("field", ctx.getField().getFieldId());
		writer.addAttribute("topPanel", ctx.getTopPanel().getId());
		writer.addAttribute("topPanelForm", ctx.getForm().getId());
		writer.addAttribute("label", ctx.getField().getColumn().getLabel());
	}
	
	/**
	 * Does nothing unless SearchConfig is set. The beginSearch URL carries a SubmitURL script that
	 * runs in the search popup: it calls applyValue on the opener with this input's id and the
	 * first selected row's value, then closes the popup. The "..." button that opens the popup is
	 * written after the input.
	 */
	private void handleSearch(FieldRenderContext ctx, CellValue value, HtmlWriter writer,
		ColumnSettings settings)
	{
		String search = settings.getSetting(SEARCH_CONFIG);
		if (search != null)
		{
			
			StringBuilder url = new StringBuilder();
			url.append(ActionUtils.getActionURL(ctx.getRequest(), "beginSearch"));
			URLUtils.addParam(url, "selection", "single");
			
			URLUtils.addParam(
				url,
				"SubmitURL",
				"javascript:top.opener.applyValue('" + getInputId(ctx, value)
					+ "', eval('parent.frames.tableContentFrame."
					+ "tvcGetSelectedSelections()[0].value'));top.close();");
			URLUtils.addParam(url, "SubmitLabel", "Select");
			URLUtils.addParam(url, "SubmitRowSelect", "single");
			URLUtils.addParam(url, "SubmitProgress", "true");
			URLUtils.addParam(url, "SubmitProgressMessage", "Updating...");
			URLUtils.addParam(url, "SubmitPrevDblClick", "true");
			URLUtils.addParam(url, "CancelURL", "javascript:top.close();");
			URLUtils.addParam(url, "searchConfig", settings.getSetting(SEARCH_CONFIG));
			
			writer.startElement("button");
			writer.addAttribute("class", "TopPanelEllipses");
			writer.addAttribute("onclick", "openSearch('" + url + "');");
			writer.addText("...");
			writer.endElement("button");
		}
	}
	
	/**
	 * Required adds required="true". BadChars falls back to a built-in character list when unset,
	 * and a setting explicitly set to an empty string writes no badChars attribute.
	 * ValidationJavaScript, when set, is passed on as the validation attribute.
	 */
	private void handleValidation(FieldRenderContext ctx)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		ColumnSettings settings = ctx.getField().getColumn().getSettings();
		if (settings.getSetting("Required", false))
		{
			writer.addAttribute("required", "true");
		}
		String badChars = settings
			.getSetting("BadChars", "*?[]${}\\\"<>|%");
		if (badChars.length() > 0)
		{
			writer.addAttribute("badChars", badChars);
		}
		String script = settings.getSetting("ValidationJavaScript");
		if (script != null)
		{
			writer.addAttribute("validation", script);
		}
	}
	
	/**
	 * Options come from the cell's own range values if it has any, else from the column's. A
	 * boolean cell with neither gets a generated false/true pair.
	 */
	public void renderComboBox(FieldRenderContext ctx, CellValue value)
	{
		String current = value.getValue();
		
		boolean isRequired = ctx.getField().getColumn().getSettings()
			.getSetting("Required", false);
		
		HtmlWriter writer = ctx.getHtmlWriter();
		
		writer.startElement("select");
		
		handleIdentity(ctx, value);
		handleAppearance(ctx);
		
		writer.addAttribute("onblur", getUpdateFieldEventHandler(ctx, value));
		
		Iterator<RangeValue> ranges;
		
		if (value.getCell().getRangeValueCount() > 0)
		{
			ranges = value.getCell().getRangeValues();
		}
		else
		{
			ranges = ctx.getField().getColumn().getRangeValues().iterator();
			// The boolean pair is used only when the column also has no range values. In that case
			// the current value is lowercased before it is compared with the generated option
			// values.
			if (!ranges.hasNext() && value.getCell().isBoolean())
			{
				boolean showYesNo = ctx.getField().getColumn()
					.getSettings().getSetting("Show Yes No", false);
				ranges = Arrays.asList(
					new RangeValue[] {
						new BooleanRangeValue(false, showYesNo, ctx.getRequest()
							.getLocale()),
						new BooleanRangeValue(true, showYesNo, ctx.getRequest()
							.getLocale()) }).iterator();
				if (current != null)
				{
					current = current.toLowerCase();
				}
			}
		}
		// Records whether any option matched the current value, which decides whether an extra
		// option is appended after the loop.
		boolean valueIsInRange = false;
		
		while (ranges.hasNext())
		{
			RangeValue rangeValue = ranges.next();
			String val = rangeValue.getValue();
			
			// Don't add a blank item for required fields.
			if (isRequired && StringUtils.isOnlyWhitespaceOrEmpty(val))
			{
				continue;
			}
			
			writer.startElement("option");
			writer.addAttribute("value", val);
			
			if (ObjectUtils.equals(current, val))
			{
				writer.addAttribute("selected");
				valueIsInRange = true;
			}
			writer.addText(rangeValue.getDisplayValue());
			writer.endElement("option");
		}
		// When no option matched, the raw value is appended as an extra selected option so the
		// field still shows and keeps it. This is skipped for a required field whose value is
		// blank, in line with the blank-item filter above.
		if (!valueIsInRange
			&& !(isRequired
			&& StringUtils.isOnlyWhitespaceOrEmpty(value.getValue())))
		{
			writer.startElement("option");
			writer.addAttribute("selected");
			writer.addAttribute("value", value.getValue());
			writer.addText(value.getDisplayValue());
			writer.endElement("option");
		}
		writer.endElement("select");
	}
	
	/**
	 * isoDate stays empty when the value is blank, the parsed date is null or parsing throws. The
	 * text input is readonly, so the value changes only through the calendar and clear icons,
	 * which call selectDate and clearDate with this input's id.
	 */
	protected void renderDate(FieldRenderContext ctx, CellValue cv)
	{
		String isoDate = "";
		try
		{
			if (!StringUtils.isOnlyWhitespaceOrEmpty(cv.getValue()))
			{
				Date date = cv.getDateValue();
				if (date != null)
				{
					isoDate = DateUtils.formatISO8601Date(date);
				}
			}
		}
		catch (ParseException e)
		{
			// Ignore.
		}
		
		HtmlWriter writer = ctx.getHtmlWriter();
		
		writer.startElement("input");
		handleIdentity(ctx, cv);
		handleAppearance(ctx);
		writer.addAttribute("type", "text");
		writer.addAttribute("isovalue", isoDate);
		writer.addAttribute("value", cv.getDisplayValue());
		writer.addAttribute("readonly");
		writer.addAttribute("class", "date");
		String fieldId = getInputId(ctx, cv);
		new IconRenderer(writer, "calendar")
			.addCssClass("opencal")
			.onClick(String.format("selectDate('%s')", fieldId))
			.render();
		new IconRenderer(writer, "clear")
			.addCssClass("cleardate")
			.onClick(String.format("clearDate('%s')", fieldId))
			.render();
	}
	
	/**
	 * Writes the wrapper div first, then the label, then the values, which gives the field's
	 * layout.
	 */
	@Override
	public void renderField(FieldRenderContext ctx)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		
		writer.startElement("div").addAttribute("class", "TopPanelDetailsField");
		renderFieldLabel(ctx);
		renderFieldValue(ctx);
		writer.endElement("div");
	}
	
	public void renderFieldLabel(FieldRenderContext ctx)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		
		writer.startElement("div").addAttribute("class", "TopPanelDetailsFieldLabel");
		renderFieldLabelContent(ctx);
		writer.endElement("div");
	}
	
	/**
	 * Writes only the column label as text; subclasses can override this protected hook to change
	 * the label.
	 */
	protected void renderFieldLabelContent(FieldRenderContext ctx)
	{
		ctx.getHtmlWriter().addText(ctx.getField().getColumn().getLabel());
	}
	
	public void renderFieldValue(FieldRenderContext ctx)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		
		writer.startElement("div").addAttribute("class", "TopPanelDetailsFieldValue");
		renderFieldValues(ctx);
		writer.endElement("div");
	}
	
	/**
	 * An explicit "Input Type" or "InputType" setting decides the control. Without one, the choice
	 * follows this order: autocomplete, then text-like controls when there are no range values,
	 * else a combo box.
	 */
	protected void renderFieldValueForEditing(FieldRenderContext ctx, CellValue value)
	{
		Field field = ctx.getField();
		Cell cell = field.getValue();
		Column column = field.getColumn();
		ColumnSettings settings = column.getSettings();
		
		String inputType = settings.getSetting("Input Type");
		if (inputType == null)
		{
			inputType = settings.getSetting("InputType");
		}
		
		// Only combobox, textarea, textbox, date and datepicker are handled; any other input type
		// renders no control for this value.
		if (inputType != null)
		{
			if (inputType.equals("combobox"))
			{
				renderComboBox(ctx, value);
			}
			else if (inputType.equals("textarea"))
			{
				renderTextArea(ctx, value);
			}
			else if (inputType.equals("textbox"))
			{
				renderTextBox(ctx, value);
			}
			else if ("date".equals(inputType) || inputType.equals("datepicker"))
			{
				renderDate(ctx, value);
			}
		}
		else
		{
			// Autocomplete is used only while the cell has fewer than two values; a multi-valued
			// cell falls through to the checks below.
			if (field.getField().isAutoComplete() && cell.getValueCount() < 2)
			{
				renderAutoComplete(ctx, value);
			}
			else if (column.getRangeValues().isEmpty()
				&& cell.getRangeValueCount() <= 0)
			{
				// Reached only when neither the column nor the cell has range values. The checks
				// run in order: multiline, then date-time, then Type, then AutoCompleteHandler or
				// SearchConfig, then a plain text box.
				if (column.isMultiline())
				{
					renderTextArea(ctx, value);
				}
				else if (value.getCell().isDateTime())
				{
					renderDate(ctx, value);
				}
				else if (settings.hasSetting(TYPE))
				{
					renderTypeField(ctx, value);
				}
				else if (settings.hasSetting(AUTO_COMPLETE_HANDLER) || settings.hasSetting(SEARCH_CONFIG))
				{
					// An AutoCompleteHandler or SearchConfig setting selects the object field,
					// which can offer autocomplete and a search button.
					renderObjectField(ctx, value);
				}
				else
				{
					renderTextBox(ctx, value);
				}
			}
			else
			{
				// Any range values, on the column or on the cell, lead to a combo box.
				renderComboBox(ctx, value);
			}
		}
	}
	
	/**
	 * Builds a select that the client script enhances. data-var-name points to the window variable
	 * set up by getHeadResources, data-handler names the field definition's autocomplete handler,
	 * and data-var-system holds a JavaScript object literal whose onBlur runs the update handler.
	 * For id "f1-owner-value0" it reads { onBlur: function() {
	 * updateAutocompleteField('f1-owner-value0', ...);    } }.
	 */
	private void renderAutoComplete(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		Field field = ctx.getField();
		Column column = field.getColumn();
		
		writer.startElement("select");
		handleIdentity(ctx, value);
		handleValidation(ctx);
		
		String systemSettings = new StringBuilder()
			.append("{ onBlur: function() { ")
				.append(getUpdateFieldEventHandler(ctx, value)) 
			.append("    }")
			.append(" }")
			.toString();
		
		writer
			.addAttribute("data-autocomplete", "true")
			.addAttribute("data-var-name", getAutoCompleteVarName(field))
			.addAttribute("data-var-system", systemSettings)
			.addAttribute("data-handler", field.getField().getAutoCompleteHandler())
		;
		
		// Preselect the current value, using the object ID when there is one.
		String id = StringUtils.isBlank(value.getObjectId()) ? value.getValue() : value.getObjectId();
		
		writer
			.startElement("option")
				.addAttribute("value", id)
				.addAttribute("selected", "selected")
				.addText(value.getDisplayValue())
			.endElement("option")
		;
		
		// Add the column's range values as further options.
		List<RangeValue> ranges = column.getRangeValues();
		// These options come only from the column's range values, not the cell's, and none is
		// marked selected.
		for (RangeValue range : ranges)
		{
			writer
				.startElement("option")
					.addAttribute("value", range.getValue())
					.addText(range.getDisplayValue())
				.endElement("option")
			;
		}
		
		writer.endElement("select");
	}
	
	/**
	 * Shared by getHeadResources and renderAutoComplete, so both always agree on the name; field
	 * id "owner" gives "ac_options_owner".
	 */
	private static String getAutoCompleteVarName(Field field)
	{
		return String.format("ac_options_%s", field.getFieldId());
	}
	
	/**
	 * Trims the display value on the right before the empty check. Multiline columns without
	 * preserved output get tooltip attributes and row-limited formatted text. Other non-empty
	 * values are written as one text, with !preserve as the addText flag; that flag is false when
	 * the &nbsp; default and HTML cell content are written.
	 */
	protected void renderFieldValueForViewing(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		Cell cell = ctx.getField().getValue();
		Column column = cell.getColumn();
		String displayValue = StringUtils.trimRight(value.getDisplayValue());
		boolean empty = StringUtils.isOnlyWhitespaceOrEmpty(displayValue);
		boolean preserve = column.getSettings().getPreserveOutput();
		
		if (column.isMultiline() && !preserve)
		{
			writer.addAttribute("tip-title",
				cell.getColumn().getLabel());
			if (empty)
			{
				writer.addAttribute("tip", "");
			}
			else
			{
				// The tooltip uses the full, untrimmed display value with each newline replaced by
				// <br/>, while the visible text below may be cut to fewer rows.
				writer.addAttribute("tip", value.getDisplayValue().replaceAll("\\n", "<br/>"));
				
				int maxLength = column.getSettings().getTextLength();
				ColumnSettings cs = column.getSettings();
				// "Max Rows" is preferred, and "Text Row Length" is read only when "Max Rows" is
				// exactly -1, its unset default.
				int maxRows = cs.getSetting("Max Rows", -1);
				if (maxRows == -1)
				{
					maxRows = cs.getSetting("Text Row Length", -1);
				}
				if (maxRows > 0)
				{
					// i counts lines and j scans from one newline to the next. With maxRows 2 and
					// "a\nb\nc", the first newline at 1 moves i to 2, and the newline at 3 cuts
					// the text to "a\nb...". Text with fewer lines than maxRows is left unchanged.
					int i = 1;
					int j = 0;
					while (j < displayValue.length() && (j = displayValue.indexOf('\n', j)) != -1)
					{									
						if (i == maxRows)
						{
							displayValue = new StringBuilder(StringUtils
								.trimRight(displayValue.substring(0, j)))
									.append("...").toString();
							break;
						}
						i++;
						j++;
					}
				}
				// The FormatWriter applies the newline formatter and the column's text length
				// limit while writing the possibly shortened text.
				FormatWriter format = new FormatWriter(writer,
					new Formatter[] { NewLineFormatter.getInstance() },
					maxLength);
				format.addText(displayValue);
			}
		}
		else if (!empty)
		{
			writer.addText(displayValue, !preserve);
		}
		
		// This also runs for empty multiline values, after the empty tip. "Value If Empty"
		// defaults to "&nbsp;"; setting it to a blank string writes nothing.
		if (empty)
		{
			String emptyValue = column.getSettings()
				.getSetting("Value If Empty", "&nbsp;");
			if (!StringUtils.isOnlyWhitespaceOrEmpty(emptyValue))
			{
				writer.addText(emptyValue, false);
			}
		}
	}
	
	/**
	 * A null cell renders nothing. Editing controls need both the context and the cell to be
	 * editable; otherwise values are shown read-only.
	 */
	@Override
	public void renderFieldValues(FieldRenderContext ctx)
	{
		Cell cell = ctx.getField().getValue();
		if (cell != null)
		{
			if (ctx.isEditable() && cell.isEditable())
			{
				renderFieldValuesForEditing(ctx, cell);
			}
			else
			{
				renderFieldValuesForViewing(ctx, cell);
			}
		}
	}
	
	/**
	 * Each value gets its own control, and their ids differ only by value index.
	 */
	protected void renderFieldValuesForEditing(FieldRenderContext ctx, Cell cell)
	{
		Iterator<CellValue> values = cell.getValues();
		while (values.hasNext())
		{
			renderFieldValueForEditing(ctx, values.next());
		}
	}
	
	/**
	 * With no values, only the "Value If Empty" text is written. HTML cells are written raw, and
	 * all other cells go through per-value viewing.
	 */
	protected void renderFieldValuesForViewing(FieldRenderContext ctx, Cell cell)
	{
		Iterator<CellValue> values = cell.getValues();
		if (values == null || !values.hasNext())
		{
			
			String value = cell.getColumn().getSettings()
				.getSetting("Value If Empty", "&nbsp;");
			if (!StringUtils.isOnlyWhitespaceOrEmpty(value))
			{
				HtmlWriter writer = ctx.getHtmlWriter();
				writer.addText(value, false);
			}
			
		}
		else
		{
			if (cell instanceof HtmlCell)
			{
				renderHtmlCell(ctx, cell);
			}
			else
			{
				renderOtherCell(ctx, cell);
			}
		}
	}
	
	protected void renderOtherCell(FieldRenderContext ctx, Cell cell)
	{
		Iterator<CellValue> values = cell.getValues();
		
		if (values != null)
		{
			HtmlWriter writer = ctx.getHtmlWriter();
			while (values.hasNext())
			{
				renderFieldValueForViewing(ctx, values.next());
				// A br goes only between values, never after the last one.
				if (values.hasNext())
				{
					writer.startElement("br");
				}
			}
		}
	}
	
	/**
	 * Writes the display values one after another with no separator, skips nulls, and uses the
	 * false addText flag, as the &nbsp; default does.
	 */
	protected void renderHtmlCell(FieldRenderContext ctx, Cell cell)
	{
		Iterator<CellValue> values = cell.getValues();
		
		if (values != null)
		{
			HtmlWriter writer = ctx.getHtmlWriter();
			while (values.hasNext())
			{
				CellValue value = values.next();
				
				String displayValue = value.getDisplayValue();
				
				if (displayValue != null)
				{
					writer.addText(displayValue, false);
				}
			}
		}
	}
	
	/**
	 * Unlike the text box, this input gets no onblur update handler and no handleValidation call.
	 * Autocomplete here relies on the column's own AutoCompleteURL or AutoCompleteHandler, and the
	 * search button follows when SearchConfig is set.
	 */
	public void renderObjectField(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		Field field = ctx.getField();
		Column column = field.getColumn();
		ColumnSettings settings = column.getSettings();
		
		writer.startElement("input");
		handleIdentity(ctx, value);
		handleAppearance(ctx);
		writer.addAttribute("type", "text");
		writer.addAttribute("value", value.getDisplayValue());
		writer.addAttribute("size", settings.getColumns());
		
		handleAutoComplete(ctx, writer, settings, null);
		handleSearch(ctx, value, writer, settings);
	}
	
	/**
	 * Columns defaults to 30 and Rows to 3. The current display value is written as the textarea's
	 * body text.
	 */
	public void renderTextArea(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		ColumnSettings settings = ctx.getField().getColumn().getSettings();
		
		writer.startElement("textarea");
		handleIdentity(ctx, value);
		handleAppearance(ctx);
		writer.addAttribute("cols", settings.getSetting("Columns", 30));
		writer.addAttribute("rows", settings.getSetting("Rows", 3));
		writer.addAttribute("onblur", getUpdateFieldEventHandler(ctx, value));
		writer.addAttribute("maxlength", settings.getSetting("Max Length"));
		handleValidation(ctx);
		writer.addText(value.getDisplayValue());
		writer.endElement("textarea");
	}
	
	/**
	 * Same identity, appearance, update and validation handling as the text area, on a single-line
	 * input that carries the value in its value attribute.
	 */
	public void renderTextBox(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		ColumnSettings settings = ctx.getField().getColumn().getSettings();
		
		writer.startElement("input");
		handleIdentity(ctx, value);
		handleAppearance(ctx);
		writer.addAttribute("type", "text");
		writer.addAttribute("value", value.getDisplayValue());
		writer.addAttribute("maxlength", settings.getSetting("Max Length"));
		writer.addAttribute("onblur", getUpdateFieldEventHandler(ctx, value));
		handleValidation(ctx);
	}
	
	/**
	 * Uses "type" as the fallback autocomplete handler, so a URL is produced even when the column
	 * has no autocomplete settings. The Type setting is then passed on as the rootTypes argument.
	 */
	public void renderTypeField(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		Field field = ctx.getField();
		Column column = field.getColumn();
		ColumnSettings settings = column.getSettings();
		
		writer.startElement("input");
		handleIdentity(ctx, value);
		handleAppearance(ctx);
		writer.addAttribute("type", "text");
		writer.addAttribute("value", value.getDisplayValue());
		writer.addAttribute("size", settings.getColumns());
		
		String type = settings.getSetting(TYPE);
		if(handleAutoComplete(ctx, writer, settings, "type"))
		{
			addAutoCompleteArg(writer, "rootTypes", type);
		}
		
		// The type tree button is written only when the structurebrowser component is installed.
		// It passes this input's id as inputFieldName and afterTypeSelect as the callback, and
		// does not allow abstract types to be selected.
		if (TVCComponent.isInstalled("structurebrowser"))
		{
			StringBuilder url = new StringBuilder();
			url.append(ActionUtils.getActionURL(ctx.getRequest(), "showTypeTree"));
			URLUtils.addParam(url, "selection", "single");
			URLUtils.addParam(url, "callback", "afterTypeSelect");
			URLUtils.addParam(url, "inputFieldName", getInputId(ctx, value));
			URLUtils.addParam(url, "type", type);
			URLUtils.addParam(url, "selectAbstract", "false");
			
			writer.startElement("button");
			writer.addAttribute("class", "TopPanelEllipses");
			writer.addAttribute("onclick", "openSearch('" + url + "');");
			writer.addText("...");
			writer.endElement("button");
		}
	}
}
