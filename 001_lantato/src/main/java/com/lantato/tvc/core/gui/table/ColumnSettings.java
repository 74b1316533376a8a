package com.lantato.tvc.core.gui.table;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Read-only view of a column's named settings; typed getters are shortcuts over the generic
 * getSetting lookups.
 */
public interface ColumnSettings extends Serializable {

  public Map<String, Object> toMap();

  public String getAccessExpression();

  public String getAccessFunction();

  public String getAccessMask();

  public String getAccessProgram();

  public String getAdminType();

  public boolean getAllowMultipleEdit();

  public boolean getAllowShowMore();

  public String getAlternateOIDExpression();

  public String getAlternateTypeExpression();

  public String getCardID();

  public String getCardLoadScript();

  public boolean getCardReloadable();

  public String getCardTitle();

  public int getCardWidth();

  public String getCellEditableExpression();
  
  public String getCellShowableExpression();
  
  public String getCellRendererClass();
  
  public boolean getCheckFromAccess();

  public boolean getCheckToAccess();

  public String getColumnIcon();

  public int getColumns();

  /**
   * The column type names a handler registered in ColumnType; isColumnType and the isColumnType
   * variants compare against this value.
   */
  public String getColumnType();
  public boolean isColumnType(String value);
  public boolean isColumnTypeProgram();
  public boolean isColumnTypeProgramHTMLOutput();
  public boolean isColumnTypeIcon();
  public boolean isColumnTypeImage();
  public boolean isColumnTypeCheckbox();
  public boolean isColumnTypeSeparator();
  public boolean isColumnTypeFile();
  public boolean isColumnTypeUndefined();

  public int getColumnWidth();

  public String getDataHandlerClass();
  
  public String getRangeHandlerClass();

  public String getDecimalFormat();

  public int getDecimalFormatScale();
  
  public String getDescription();

  public String getEditableExpression();

  public String getEditableFunction();

  public String getEditableMask();

  public String getEditableProgram();

  public boolean getFilter();

  /**
   * The format drives the data type ColumnInfo derives: undefined means it is inferred from the
   * expression.
   */
  public String getFormat();
  public boolean isFormat(String value);
  public boolean isFormatDate();
  public boolean isFormatInteger();
  public boolean isFormatReal();
  public boolean isFormatString();
  public boolean isFormatBoolean();
  public boolean isFormatUser();
  public boolean isFormatEmail();
  public boolean isFormatUndefined();

  public String getFunction();

  public String getGroupHeader();
  
  public int getHeaderRotationAngle();
  
  public String getIconClass();

  public String getInputType();
  
  public String getImageSize();

  public boolean getNoWrap();

  public boolean getNoWrapOnPrint();

  public boolean isNoWrapOnExport();

  public boolean isHeaderNoWrapOnExport();

  public boolean getPopupModal();

  public boolean getPreserveOutput();

  public String getProgram();

  public String getRangeFunction();

  public String getRangeProgram();

  public String getRegisteredSuite();

  public int getRows();

  public boolean getShowAlternateIcon();

  public boolean getShowObjectImage();

  public boolean getShowTypeIcon();

  public boolean getSortable();

  public String getSortComparator();

  public String getSortDirection();

  public int getSortOrder();

  public String getSortType();

  public String getStyleCalculation();

  public String getStyleCell();

  public String getStyleCellValue();

  public String getStyleHeader();

  public String getTargetLocation();

  public boolean getTranslate();

  public String getUpdateFunction();

  public String getUpdateProgram();

  public boolean getUseRule();

  public int getWindowHeight();

  public int getWindowWidth();

  public boolean getVisibleInEditMode();

  public boolean getVisibleInFlatMode();

  public boolean getVisibleInReadMode();

  public boolean getVisibleInStructureMode();

  public boolean getVisibleInStructureModificationMode();
  
  public boolean isEditable();

  public boolean isFixed();
  
  public boolean isGroupable();

  public boolean isGroupHeaderHTML();
  
  public boolean isHeaderNoWrap();

  public boolean isHeaderNoWrapOnPrint();

  public boolean isHidden();

  public boolean isVisible();

  public String getDisplayFormat();
  public boolean isDisplayFormat(String value);
  public boolean isDisplayFormatIcon();
  public boolean isDisplayFormatLink();
  public boolean isDisplayFormatIconWithLink();

  public String getDisplaySeparator();

  public int getTextLength();

  public boolean isExcludeFromReport();

  public String getExcelDataFormat();

  /**
   * Only columns returning true here are offered by ColumnInfo.getColumnInfo for charts.
   */
  public boolean getAllowedInCharts();

  public boolean isPrintable();

  public boolean isSearchable();

  public boolean isLinkTypeIcon();

  public boolean isRequired();

  public boolean isLocked();

  public boolean isAlwaysVisible();

  public boolean isCalculateSum();
  
  public boolean isCalculateAverage();
  
  public boolean isCalculateMaximum();
  
  public boolean isCalculateMinimum();
  
  public boolean isCalculateMedian();
  
  public boolean isCalculateStandardDeviation();
  
  public String getGroupCalculation();
  
  public int getCalculationDecimalPrecision();
  
  public boolean isSortRangeValues();
  
  public String getTextAlign();

  public boolean isResizable();
  
  public String getRotatedHeaderFont();
  
  /**
   * These choose whether a cell value matches a range value by object id or by relationship id
   * instead of by value.
   */
  public boolean isMatchRangeOnObjectId();
  public boolean isMatchRangeOnRelId();
  
  public boolean isRenderAsRowAction();
  
  /**
   * Generic lookup by setting name; the overloads return the given default when the setting is
   * absent.
   */
  public String getSetting(String name);
  
  public String getSetting(String name, String defaultValue);
  
  public int getSetting(String name, int defaultValue);

  public boolean getSetting(String name, boolean defaultValue);
  
  public Iterator<String> getSettingNames();
  
  /**
   * Tells an absent setting apart from one set to a value equal to the default; column type
   * handlers rely on it to avoid overwriting.
   */
  public boolean hasSetting(String name);
  
  public boolean isNavigationColumnEnabled();
  
  public boolean isLocalAttribute();
  
  /**
   * @return true if the column should be made editable in-cell, false otherwise
   */
  public boolean isInCellEdit();
  
  /**
   * @return true if the column is enabled for inclusion in the advamced finder
   */
  public boolean isFinderEnabled();

  /**
   * @return the implementation class for the finder field
   */
  public String getFinderFieldClass();
  
  /**
   * @return the implementation class for the finder renderer
   */
  public String getFinderRendererClass();

  /**
   * @return the column type in the finder query
   */
  public String getFinderType();
  
  /**
   * @return the column operator in the finder query
   */
  public String getFinderOperator();
  
  /**
   * @return the label to use for the column in the finder
   */
  public String getFinderLabel();
  
  /**
   * @return a tooltip/description to use for the column in the finder
   */
  public String getFinderTooltip();

  /**
   * @return the order of the column in the finder query 
   */
  public int getFinderOrder();
  
  /**
   * @return true if the column supports auto completion, false otherwise
   */
  public boolean isAutoComplete();

  /**
   * @return the handler script for the auto complete component
   */
  public String getAutoCompleteHandler();

  /**
   * @return the settings for the auto complete component
   */
  public String getAutoCompleteSettings();
  
  /**
   * @return true if transaction should be used on edit action, false otherwise
   */
  public boolean getUseTransactionOnEdit();
  
  /**
   * @return true if the column should be the default selected in the finder, false otherwise
   */
  public boolean isDefaultSearchColumn();
  
}
