/*
 * Defines a fixed set of logging thresholds, each pairing an integer rank with a display name, and
 * compares them by rank through isGreaterOrEqual.
 */
package org.apache.log4j;

public class Level {
	private static final int   all = 0;
	private static final int   trace = 1;
	private static final int   debug = 2;
	private static final int   info = 4;
	private static final int   warn = 8;
	private static final int   error = 16;
	private static final int   fatal = 32;
	private static final int   off = -1;
	
	private static final String ALL_S = "ALL";
	private static final String TRACE_S = "TRACE";
	private static final String DEBUG_S = "DEBUG";
	private static final String INFO_S = "INFO";
	private static final String ERROR_S = "ERROR";
	private static final String FATAL_S = "FATAL";
	private static final String OFF_S = "OFF";
	private static final String WARN_S = "WARN";
	
	/**
	 * Equals the rank given to TRACE.
	 */
	public static final int TRACE_INT = 1;
	
	/**
	 * Ranks double from TRACE upward (1, 2, 4, 8, 16, 32), and OFF sits at -1, below ALL.
	 */
	public static final Level ALL = new Level(all, ALL_S, 0);
	public static final Level TRACE = new Level(trace, TRACE_S, 0);

	public static final Level DEBUG = new Level(debug, DEBUG_S, 0);
	public static final Level INFO = new Level(info, INFO_S, 0);
	public static final Level WARN = new Level(warn, WARN_S, 0);
	public static final Level ERROR = new Level(error, ERROR_S, 0);
	public static final Level FATAL = new Level(fatal, FATAL_S, 0);
	public static final Level OFF = new Level(off, OFF_S, 0);
	
	/**
	 * These defaults are overwritten by the constructor.
	 */
	private int level = off;
	private String levelS = OFF_S;

	
	protected Level(int level, String levelS, int syslogEquivalent) {
		this.level = level;
		this.levelS = levelS;
	}

	/**
	 * Compares ranks numerically and treats a null argument as rank 0. For example, WARN (8)
	 * against INFO (4) returns true, and OFF (-1) against null returns false.
	 */
	public boolean isGreaterOrEqual(Level level) {
		boolean result = false;
		int levelValue = 0;
		
		if(level != null) levelValue = level.level;
		
		if(this.level >= levelValue) result = true;
		
		return result;
	}
}
