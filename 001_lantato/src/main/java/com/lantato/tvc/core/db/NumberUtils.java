/*
 * Formats numbers with a single process-wide decimal separator that is resolved on first use. It
 * first reads the MX_DECIMAL_SYMBOL TVC system property, then the init parameter of the same name,
 * then the system settings. The separator is put into US-based DecimalFormatSymbols, and each
 * thread gets its own decimal and integer DecimalFormat built from those symbols. Each value is
 * created lazily under the class lock.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utils for numbers
 */
public final class NumberUtils {

	private NumberUtils() {}

	private static final Logger logger = Logger.getLogger( NumberUtils.class );
	/**
	 * Zero means not yet loaded; any loaded value is '.' or ','.
	 */
	private static volatile char DECIMAL_SYMBOL = 0;
	private static volatile DecimalFormatSymbols SYMBOLS;
	/**
	 * Held per thread because a DecimalFormat keeps mutable state and cannot be shared between
	 * threads.
	 */
	private static volatile ThreadLocal<DecimalFormat> DEC_FORMAT;
	private static volatile ThreadLocal<DecimalFormat> INT_FORMAT;

	private static DecimalFormatSymbols getDecimalFormatSymbols() {
		if( SYMBOLS == null ) {
			synchronized( NumberUtils.class ) {
				if( SYMBOLS == null ) {
					// US symbols supply everything except the decimal separator, which is replaced
					// with the configured one.
					DecimalFormatSymbols dfs = new DecimalFormatSymbols( Locale.US );
					dfs.setDecimalSeparator( getDecimalSymbol() );
					SYMBOLS = dfs;
				}
			}
		}
		return SYMBOLS;
	}

	private static NumberFormat getDecimalFormat() {
		if( DEC_FORMAT == null ) {
			synchronized( NumberUtils.class ) {
				if( DEC_FORMAT == null ) {
					DEC_FORMAT = new ThreadLocal<DecimalFormat>() {
						@Override
						protected DecimalFormat initialValue() {
							// Always shows at least one fraction digit and at most 30, so 5
							// formats as "5.0" and 1.25 as "1.25", or "1,25" when the symbol is a
							// comma.
							return new DecimalFormat( "0.0#############################",
									getDecimalFormatSymbols() );
						}
					};
				}
			}
		}
		return DEC_FORMAT.get();
	}

	private static NumberFormat getIntegerFormat() {
		if( INT_FORMAT == null ) {
			synchronized( NumberUtils.class ) {
				if( INT_FORMAT == null ) {
					INT_FORMAT = new ThreadLocal<DecimalFormat>() {
						@Override
						protected DecimalFormat initialValue() {
							// No fraction digits, so values are rounded with DecimalFormat's
							// default half-even mode: 2.5 gives "2" and 3.5 gives "4".
							return new DecimalFormat( "0", getDecimalFormatSymbols() );
						}
					};
				}
			}
		}
		return INT_FORMAT.get();
	}

	/**
	 * Decimal symbol can be set in TVC system properties or as an init
	 * parameter. The key is MX_DECIMAL_SYMBOL
	 *
	 * @return The decimal symbol used by the system, '.' or ','. Loaded on
	 *         first use. Defaults to the decimal symbol of the system
	 *         settings; any other symbol than '.' or ',' becomes '.'.
	 */
	public static char getDecimalSymbol() {
		if( DECIMAL_SYMBOL == 0 ) {
			synchronized( NumberUtils.class ) {
				if( DECIMAL_SYMBOL == 0 ) {
					final String INIT_PARAM_NAME = "MX_DECIMAL_SYMBOL";

					String str = StringUtils.trimToNull( TVCSystem.getInstance()
							.getProperty( INIT_PARAM_NAME ) );

					// The TVC system property wins; the init parameter is consulted only when the
					// property is absent or blank.
					if( str == null ) {
						str = StringUtils.trimToNull( MxUtils
								.getInitParamValue( INIT_PARAM_NAME ) );
					}

					// Only the first character counts, so ",;" yields ','.
					char decimalSymbol = str != null ? str.charAt( 0 ) : SystemSettings
							.getInstance().getDecimalSymbol();

					if( decimalSymbol != '.' && decimalSymbol != ',' ) {
						decimalSymbol = '.';
					}

					logger.info( "Loaded decimal symbol: " + decimalSymbol );
					DECIMAL_SYMBOL = decimalSymbol;
				}
			}
		}
		return DECIMAL_SYMBOL;
	}

	public static String formatDecimal( Number number ) {
		return getDecimalFormat().format( number );
	}

	public static String formatInteger( Number number ) {
		return getIntegerFormat().format( number );
	}

}
