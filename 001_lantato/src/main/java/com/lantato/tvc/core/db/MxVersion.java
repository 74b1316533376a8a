/*
 * Models a server version as an integer array wrapped in a SimpleVersion. It parses plain dotted
 * numbers and release names such as R212, V6R2012x and strings starting with 3DEXPERIENCE. Release
 * names become {R number, hotfix, 999}, and toString and ignoreHotfix recognise that third-slot
 * marker. The constants are interned through get's cache. current() loads the running server's
 * version once through a TxManager action. Each isXOrLater check compares current() with one
 * constant and keeps the answer in its own volatile field.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxActionException;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.SimpleVersion;
import com.lantato.tvc.core.util.SoftMap;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.Version;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.Map;

import matrix.db.Context;
import matrix.db.ServerVersion;

public final class MxVersion implements Version, Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(MxVersion.class);
	/**
	 * Third-slot marker added by parseR, parseV6 and parse3DExperience; toString and ignoreHotfix
	 * test for it to tell release-name versions from dotted ones.
	 */
	private static final int MAGIC_NUMBER = 999;
	/**
	 * Fallback returned by current() when loading fails; it is built directly, not through get, so
	 * it never enters CACHE.
	 */
	private static final MxVersion UNKNOWN = new MxVersion(new int[]{-1});

	
	/**
	 * Set only after a successful load, so a failed load leaves it null and the next current()
	 * call tries again.
	 */
	private static volatile MxVersion current;
	private final Version ver;
	
	/**
	 * Must be declared before the constants below, because static fields initialise in text order
	 * and each constant calls get, which would hit a null map otherwise.
	 */
	private static final Map<String,MxVersion> CACHE = new SoftMap<String,MxVersion>();
	
	public static final MxVersion V10_0 = get( "10.0" );
	public static final MxVersion V10_5 = get( "10.5" );
	public static final MxVersion V10_6 = get( "10.6" );
	public static final MxVersion V10_6_1 = get( "10.6.1" );
	public static final MxVersion V10_6_2 = get( "10.6.2" );
	public static final MxVersion V10_6_3 = get( "10.6.3" );
	public static final MxVersion V10_7 = get( "10.7" );
	public static final MxVersion V10_7_1 = get( "10.7.1" );
	public static final MxVersion V10_7_2 = get( "10.7.2" );
	public static final MxVersion V10_8 = get( "10.8" );
	public static final MxVersion V11_0 = get( "11.0" );
	
	/**
	 * For example V6R2012X parses to {212, 0, 999} and prints as V6R2012x/R212.
	 */
	public static final MxVersion V6R2008 = get( "V6R2008" );
	public static final MxVersion V6R2009 = get( "V6R2009" );
	public static final MxVersion V6R2009x = get( "V6R2009x" );
	public static final MxVersion V6R2010 = get( "V6R2010" );
	public static final MxVersion V6R2010x = get( "V6R2010x" );
	public static final MxVersion V6R2011 = get( "V6R2011" );
	public static final MxVersion V6R2011X = get( "V6R2011X" );
	public static final MxVersion V6R2012 = get( "V6R2012" );
	public static final MxVersion V6R2012X = get( "V6R2012X" );
	public static final MxVersion V6R2013 = get( "V6R2013" );
	public static final MxVersion V6R2013X = get( "V6R2013X" );
	public static final MxVersion V6R2014 = get( "V6R2014" );
	public static final MxVersion V6R2014X = get( "V6R2014X" );
	public static final MxVersion V6R2015X = get( "V6R2015X" );
	
	protected MxVersion( String s ) {
		this( parse(s) );
	}
	
	/**
	 * Rejects null up front so that ver is never null for any instance.
	 */
	public MxVersion( int[] v ) {
		if( v == null ) throw new NullPointerException();
		this.ver = new SimpleVersion( v );
	}
	
	/**
	 * Reads the version from the server using the context of the local transaction that
	 * TxManager.doPrivileged runs it in.
	 */
	private static final class LoadVersionAction implements TxAction<MxVersion> {
		@Override public MxVersion run() throws Exception {
			Context ctx = null;
			ServerVersion sv = null;
			try {
				if( logger.isDebugEnabled() ) logger.debug( "Getting Matrix collaboration server version" );
				ctx = TxManager.getLocalTxContext().getContext();
				sv = new ServerVersion();
				sv.open( ctx );
				return new MxVersion( sv.getVersion(ctx) );
			}
			finally {
				// Close errors are swallowed so they cannot replace the version already returned
				// or the exception already thrown.
				try {
					if( ctx != null && sv != null ) sv.close( ctx );
				}
				catch( Exception e ) {/*ignore*/}
			}
		}
	}
	
	/**
	 * Double-checked locking on the class, with current being volatile so other threads see the
	 * fully built instance.
	 */
	public static MxVersion current() {
		if( current == null ) {
			synchronized(MxVersion.class) {
				if( current == null ) {
					try {
						current = TxManager.doPrivileged( new LoadVersionAction() );
					}
					catch( TxActionException e ) {
						logger.error( "Error getting matrix version", e.getRoot() );
						return UNKNOWN;
					}
					catch( TxException e ) {
						logger.error( "Error getting matrix version", e );
						return UNKNOWN;
					}
				}
			}
		}
		return current;
	}
	
	/**
	 * Returns one shared instance per exact string while it stays in CACHE, so "V6R2011x" and
	 * "V6R2011X" get separate entries even though they compare equal.
	 */
	public static MxVersion get( String ver ) {
		MxVersion instance;
		synchronized( CACHE ) {
			instance = CACHE.get(ver);
			if( instance == null ) {
				instance = new MxVersion(ver);
				CACHE.put( ver, instance );
			}
		}
		return instance;
	}
	
	/**
	 * Null means not yet computed; once set it is never recomputed, even if current() had fallen
	 * back to UNKNOWN at that moment.
	 */
	private static volatile Boolean v6R2012OrLater;
	public static boolean isV6R2012OrLater() {
		if( v6R2012OrLater == null ) {
			synchronized(MxVersion.class) {
				if( v6R2012OrLater == null ) {
					v6R2012OrLater = isCurrentEqualOrLaterThan( V6R2012 );
				}
			}
		}	
		return v6R2012OrLater.booleanValue();
	}
	
	private static volatile Boolean v6R2014XOrLater;
	public static boolean isV6R2014xOrLater() {
		if( v6R2014XOrLater == null ) {
			synchronized(MxVersion.class) {
				if( v6R2014XOrLater == null ) {
					v6R2014XOrLater = isCurrentEqualOrLaterThan( V6R2014X );
				}
			}
		}	
		return v6R2014XOrLater.booleanValue();
	}
	
	private static volatile Boolean v6R2009OrLater;
	public static boolean isV6R2009OrLater() {
		if( v6R2009OrLater == null ) {
			synchronized(MxVersion.class) {
				if( v6R2009OrLater == null ) {
					v6R2009OrLater = isCurrentEqualOrLaterThan( V6R2009 );
				}
			}
		}	
		return v6R2009OrLater.booleanValue();
	}
	
	private static volatile Boolean v6R2008OrLater;
	public static boolean isV6R2008OrLater() {
		if( v6R2008OrLater == null ) {
			synchronized(MxVersion.class) {
				if( v6R2008OrLater == null ) {
					v6R2008OrLater = isCurrentEqualOrLaterThan( V6R2008 );
				}
			}
		}	
		return v6R2008OrLater.booleanValue();
	}
	
	
	//
	// 10.* and 11.* versions
	//
	
	
	private static volatile Boolean elevenOrLater;
	public static boolean isElevenOrLater() {
		if( elevenOrLater == null ) {
			synchronized(MxVersion.class) {
				if( elevenOrLater == null ) {
					elevenOrLater = isCurrentEqualOrLaterThan( V11_0 );
				}
			}
		}
		return elevenOrLater.booleanValue();
	}
	
	private static volatile Boolean tenEightOrLater;
	public static boolean isTenEightOrLater() {
		if( tenEightOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenEightOrLater == null ) {
					tenEightOrLater = isCurrentEqualOrLaterThan( V10_8 );
				}
			}
		}
		return tenEightOrLater.booleanValue();
	}
	
	private static volatile Boolean tenSevenOrLater;
	public static boolean isTenSevenOrLater() {
		if( tenSevenOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenSevenOrLater == null ) {
					tenSevenOrLater = isCurrentEqualOrLaterThan( V10_7 );
				}
			}
		}
		return tenSevenOrLater.booleanValue();
	}
	
	private static volatile Boolean tenSixThreeOrLater;
	public static boolean isTenSixThreeOrLater() {
		if( tenSixThreeOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenSixThreeOrLater == null ) {
					tenSixThreeOrLater = isCurrentEqualOrLaterThan( V10_6_3 );
				}
			}
		}
		return tenSixThreeOrLater.booleanValue();
	}
	
	private static volatile Boolean tenSixOneOrLater;
	public static boolean isTenSixOneOrLater() {
		if( tenSixOneOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenSixOneOrLater == null ) {
					tenSixOneOrLater = isCurrentEqualOrLaterThan( V10_6_1 );
				}
			}
		}
		return tenSixOneOrLater.booleanValue();
	}
	
	private static volatile Boolean tenSixOrLater;
	public static boolean isTenSixOrLater() {
		if( tenSixOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenSixOrLater == null ) {
					tenSixOrLater = isCurrentEqualOrLaterThan( V10_6 );
				}
			}
		}
		return tenSixOrLater.booleanValue();
	}
	
	private static volatile Boolean tenFiveOrLater;
	public static boolean isTenFiveOrLater() {
		if( tenFiveOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenFiveOrLater == null ) {
					tenFiveOrLater = isCurrentEqualOrLaterThan( V10_5 );
				}
			}
		}
		return tenFiveOrLater.booleanValue();
	}
	
	private static volatile Boolean tenOrLater;
	public static boolean isTenOrLater() {
		if( tenOrLater == null ) {
			synchronized(MxVersion.class) {
				if( tenOrLater == null ) {
					tenOrLater = isCurrentEqualOrLaterThan( V10_0 );
				}
			}
		}
		return tenOrLater.booleanValue();
	}
	
	
	/**
	 * Shared by every isXOrLater method; a failed load compares UNKNOWN ({-1}), which is earlier
	 * than any constant here, so the result is false.
	 */
	private static Boolean isCurrentEqualOrLaterThan( MxVersion ver ) {
		return current().compareTo(ver) >= 0 ? Boolean.TRUE : Boolean.FALSE;
	}
	

	@Override
	public int getMajor() {
		return ver.getMajor();
	}

	@Override
	public int getMinor() {
		return ver.getMinor();
	}

	@Override
	public int[] getVersion() {
		return ver.getVersion();
	}
	
	public boolean isBefore( MxVersion other ) {
		return compareTo(other) == -1;
	}
	
	public boolean isBeforeOrEqual( MxVersion other ) {
		return compareTo(other) <= 0;
	}
	
	public boolean isEqual( MxVersion other ) {
		return compareTo(other) == 0;
	}
	
	public boolean isAfterOrEqual( MxVersion other ) {
		return compareTo(other) >= 0;
	}
	
	public boolean isAfter( MxVersion other ) {
		return compareTo(other) == 1;
	}
	
	
	@Override
	public int getVersionNumber( int i ) {
		return ver.getVersionNumber(i);
	}

	@Override
	public boolean isAtLeast( int...version ) {
		return ver.isAtLeast( version );
	}

	/**
	 * Compares the first three numbers in order; for example 10.6.1 against (10, 6, 2) fails the
	 * patch test and returns false, while 10.7.0 passes on the minor.
	 */
	public boolean isVersionAtLeast( int reqMajor, int reqMinor, int reqPatch ) {
		int major = getVersionNumber(0);
		int minor = getVersionNumber(1);
		int patch = getVersionNumber(2);
		
		if( major > reqMajor ) return true;
		if( major == reqMajor ) {
			if( minor > reqMinor ) return true; 
			if( minor == reqMinor && patch >= reqPatch ) return true;
		}
		return false;
	}
	
	
	@Override public boolean equals( Object o ) {
		if( this == o ) return true;
		if( ! (o instanceof MxVersion) ) return false;
		return ver.equals( ((MxVersion)o).ver );
	}
	
	@Override public int compareTo( Version o ) {
		if( this == o ) return 0;
		// Only MxVersion instances can be compared; any other Version raises
		// IllegalArgumentException.
		if( ! (o instanceof MxVersion) ) throw new IllegalArgumentException();
		return ver.compareTo( ((MxVersion)o).ver );
	}
	
	/**
	 * A release-name version {212, 3, 999} becomes {212, 0, 999}; any other version keeps only its
	 * major and minor, so 10.6.3 becomes 10.6.
	 */
	public MxVersion ignoreHotfix() {
		if( ver != null ) {
			if( ver.getVersionNumber(2) == MAGIC_NUMBER ) {
				return new MxVersion( new int[]{ ver.getMajor(), 0, MAGIC_NUMBER } );
			}
			return new MxVersion( new int[]{ ver.getMajor(), ver.getMinor() } );
		}
		return this;
	}
	
	/**
	 * Release-name versions print both naming schemes; plain ones use SimpleVersion's text.
	 */
	@Override public String toString() {
		if( ver == null ) return null;
		if( ver.getVersionNumber(2) == MAGIC_NUMBER ) {
			int rVer = ver.getMajor();
			int hf = ver.getMinor();

			if( hf == 0 ) {
				return String.format( "%s/R%d", rToV6(rVer), rVer );
			}
			else {
				// %3$d reuses hf in both places, while %d takes the second ordinary argument rVer,
				// so {212, 3, 999} prints V6R2012x.HF3/R212.HF3.
				return String.format( "%s.HF%3$d/R%d.HF%3$d", rToV6(rVer), rVer, hf );
			}
		}
		else {
			return ver.toString();
		}
	}
	
	
	/**
	 * Prefix checks are case-insensitive and tried in this order; anything else is split by
	 * SimpleVersion.parse using the ".-SP" delimiter argument.
	 */
	public static int[] parse( String s ) {
		if( s == null ) throw new IllegalArgumentException( "The string arg may not be null" );
		
		if( is(s,"R") ) {
			return parseR( s );
		}
		else if( is(s,"V6") ) {
			return parseV6( s );
		}
		else if( is(s,"3DEXPERIENCE") ) {
			return parse3DExperience( s );
		}
		
		return SimpleVersion.parse(s,".-SP").getVersion();
	}
	
	/**
	 * Upper-cases only the characters of s, so the prefix must already be upper case; "v6r2012"
	 * matches "V6".
	 */
	private static boolean is( String s, String prefix ) {
		int len = prefix.length();
		if( s.length() < len ) return false;
		char[] prefixChars = prefix.toCharArray();
		for( int i = 0; i < len; i++ ) {
			if( Character.toUpperCase( s.charAt(i) ) != prefixChars[i] ) return false;
		}
		return true;
	}
	
	/**
	 * Reads the digits right after the leading R, with -1 as the fallback when there are none:
	 * "R212" gives {212, 0, 999}.
	 */
	private static int[] parseR( String str ) {
		return new int[]{
			parseVersion(str,1,-1,false),
			getHF(str),
			MAGIC_NUMBER,
		};
	}

	/**
	 * Skips "V6R" and reads the year plus an optional x, converting them to an R number:
	 * "V6R2012x" gives {212, 0, 999}.
	 */
	private static int[] parseV6( String str ) {
		return new int[]{
			parseVersion(str,3,-2,true),
			getHF(str),
			MAGIC_NUMBER,
		};
	}
	
	/**
	 * Year digits are read from index 14, two characters past the 12-character prefix. The hotfix
	 * is the number after a case-insensitive "hotfix". It is 0 when that word is missing or
	 * unparsable.
	 */
	private static int[] parse3DExperience( String s ) {
		int ver = parseVersion( s, 14, -3, true );
		int hf = s.toLowerCase().indexOf("hotfix");
		if( hf > 0 ) {
			hf = StringUtils.parseInt( s.substring(hf + 6).trim(), -1 );
		}
		return new int[]{
			ver,
			Math.max( hf, 0 ),
			MAGIC_NUMBER,
		};
	}
	
	/**
	 * Reads a run of digits starting at startFrom and passes defaultValue to StringUtils.parseInt
	 * for when no digits were read. When canHaveX is set, it turns the year plus a following x or
	 * X into an R number.
	 */
	private static int parseVersion( String str, int startFrom, int defaultValue, boolean canHaveX ) {
		char[] ch = str.toCharArray();
		int len = ch.length;
		StringBuilder ver = new StringBuilder();
		
		while( startFrom < len && isNum(ch[startFrom]) ) {
			ver.append( ch[startFrom++] );
		}
		
		int v = StringUtils.parseInt( ver.toString(), defaultValue );
		
		if( canHaveX ) {
			boolean x = startFrom < len && (ch[startFrom] == 'X' || ch[startFrom] == 'x');
			return v6ToR( v, x );
		}
		
		return v;
	}
	
	/**
	 * Inverse of v6ToR. From 417 on, each R number is one x release: 418 gives V6R2016x. Below
	 * that, odd numbers are plain releases and even numbers x releases, two per year around 207 =
	 * V6R2010. For example 212 has d = 5 and gives V6R2012x. 206 has d = -1, and the truncated d/2
	 * is corrected to 2009, giving V6R2009x.
	 */
	private static String rToV6( int r ) {
		boolean x;
		int v;
		
		if( r > 416 ) {
			x = true;
			v = (2015 + (r - 417));
		}
		else {
			int d = (r-207);
			x = r%2 == 0;
			v = 2010 + (d/2);
			if( d < 0 && x ) v--;
		}
		
		return String.format( "V6R%d%s", v, x ? "x" : "" );
	}
	
	/**
	 * Below V6R2015x each year spans two R numbers, with the x release one above the plain one.
	 * Starting from 207 for 2010, 2012x steps twice to 211 and adds one for 212, and 2009 steps
	 * back to 205.
	 */
	private static int v6ToR( int v, boolean x ) {
		// from V6R2015x on, each release is one R number
		if( v > 2015 || (v == 2015 && x) ) {
			return 417 + (v - 2015);
		}
		
		int r = 207;
		int j = Math.abs(v - 2010);
		int sign = (v - 2010) >= 0 ? 1 : -1;
		while( --j >= 0 ) {
			r += 2 * sign;
		}
		return x ? r + 1 : r;
	}
	
	/**
	 * Finds the last ".HF", else "-HF", else "-", then reads the digits after it. "R212.HF3" gives
	 * 3; with no marker the hotfix is 0.
	 */
	private static int getHF( String s ) {
		char[] ch = s.toCharArray();
		int len = ch.length;
		String[] lookFor = {".HF","-HF","-"};
		String toUpper = s.toUpperCase();
		int startFrom = -1;
		
		for( String prefix : lookFor ) {
			startFrom = toUpper.lastIndexOf( prefix );
			if( startFrom != -1 ) {
				while( ! isNum(ch[startFrom]) ) startFrom++;
				break;
			}
		}
		if( startFrom == -1 ) return 0;
		
		StringBuilder ver = new StringBuilder();
		while( startFrom < len && isNum(ch[startFrom]) ) {
			ver.append( ch[startFrom++] );
		}
		
		return StringUtils.parseInt( ver.toString(), 0 );
	}
	
	private static boolean isNum( char ch ) {
		return ch >= '0' && ch <= '9';
	}
	
}
