package com.lantato.tvc.core.util.http;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The {@code AccessLogFilter} writes a log for every http request that matches filter mapping on the web application, the
 * log is written to STDOUT (standard output).
 * <p>
 * The filter contains an init param called "status", this init param controls which received http status to display in the
 * logging. It holds a comma separated list of status codes or ranges written as start-end, where the end is exclusive.
 * A status code gets logged if any of the entries matches it.
 * By default 404 and 500 errors does get logged
 * <p>
 * Sample
 * 
 * <pre>
 * <i>&lt;init-param&gt;</i>
 *     <i>&lt;param-name&gt;</i>status<i>&lt;/param-name&gt;</i>
 *     <i>&lt;param-value&gt;</i>404-405<i>&lt;/param-value&gt;</i>
 * <i>&lt;/init-param&gt;</i>
 * </pre>
 * 
 * The above example does only log 404 error
 * <p>
 * Status codes can also be excluded from the logging, if the code is prefix by "!".
 * <p>
 * Sample:
 * 
 * <pre>
 * <i>&lt;init-param&gt;</i>
 *     <i>&lt;param-name&gt;</i>status<i>&lt;/param-name&gt;</i>
 *     <i>&lt;param-value&gt;</i>!300-400<i>&lt;/param-value&gt;</i>
 * <i>&lt;/init-param&gt;</i>
 * </pre>
 * 
 * The above sample makes the filter log everything except for redirects.
 */
public class AccessLogFilter implements Filter {

	/**
	 * Inverts the wrapped condition. Entries are OR-ed in doLog, so "!300-400" alone logs every
	 * status outside 300..399, and adding "404" beside it changes nothing because 404 already
	 * matches the negation.
	 */
	private static final class IsNotCondition implements LogCondition {

		private final LogCondition wrapped;

		private IsNotCondition(LogCondition wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public boolean doLog(int status) {
			return !wrapped.doLog(status);
		}
	}

	/**
	 * Matches start <= status < end, so "404-405" matches only 404 and "400-600" covers every 4xx
	 * and 5xx status. A range with start >= end never matches.
	 */
	private static final class RangeCondition implements LogCondition {

		private final int start;
		private final int end;

		/**
		 * Creates a log condition for the range start-end
		 * 
		 * @param start is the lower boundary (inclusive)
		 * @param end is the upper boundary (exclusive)
		 */
		private RangeCondition(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public boolean doLog(int status) {
			return status >= start && status < end;
		}
	}

	private static final class SimpleCondition implements LogCondition {

		private final int status;

		private SimpleCondition(int status) {
			this.status = status;
		}

		@Override
		public boolean doLog(int status) {
			return this.status == status;
		}

	}

	/**
	 * Keeps the last status the chain set, because the status is not read back from the wrapped
	 * response. It starts at 200 because a response whose status is never set is sent as 200.
	 */
	protected class StatusRecorderResponse extends HttpServletResponseWrapper {

		private int status = HttpServletResponse.SC_OK;

		public StatusRecorderResponse(HttpServletResponse response) {
			super(response);
		}

		public int getStatus() {
			return status;
		}

		@Override
		public void setStatus(int statusCode) {
			super.setStatus(statusCode);
			this.status = statusCode;
		}

		@Override
		public void setStatus(int statusCode, String sm) {
			super.setStatus(statusCode, sm);
			this.status = statusCode;
		}

		@Override
		public void sendError(int statusCode) throws IOException {
			// The status is stored in finally, so a code whose sendError call throws is still
			// recorded and can still be logged.
			try {
				super.sendError(statusCode);
			}
			finally {
				this.status = statusCode;
			}
		}

		@Override
		public void sendError(int statusCode, String msg) throws IOException {
			try {
				super.sendError(statusCode, msg);
			}
			finally {
				this.status = statusCode;
			}
		}
	}

	private final Collection<LogCondition> logConf = new ArrayList<LogCondition>();

	/**
	 * Initializes log configuration
	 * 
	 * @param filterConfig
	 */
	public void init(FilterConfig filterConfig) {
		String status = filterConfig.getInitParameter("status");
		if (StringUtils.isOnlyWhitespaceOrEmpty(status)) {
			// whitout any configuration we do log 404 and 500 error codes
			logConf.add(new SimpleCondition(HttpServletResponse.SC_NOT_FOUND));
			logConf.add(new SimpleCondition(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		else {
			configureLog(status);
		}
	}

	/**
	 * Configures the log filter, notice it's split by comma
	 * 
	 * @param status
	 */
	protected void configureLog(String status) {
		// Tokens are split on commas only. A token that is neither an integer nor a dash-separated
		// pair adds no condition. If every token is dropped the list stays empty, and doLog then
		// logs every status.
		StringTokenizer st = new StringTokenizer(status, ",", false);
		while (st.hasMoreTokens()) {
			String item = st.nextToken();
			boolean doNot = false;

			// if item starts with ! it should create a "is not" condition
			if (item.startsWith("!")) {
				// Only a leading "!" counts. The rest of the token is parsed the same way as a
				// token without it.
				item = item.substring(1);
				doNot = true;
			}

			// The first dash splits start from end, e.g. "300-400" gives 300 and 400.
			int strIdx = item.indexOf('-');
			LogCondition condition = null;
			if (strIdx != -1) {
				String first = item.substring(0, strIdx);
				String second = item.substring(strIdx + 1);
				if(!StringUtils.isInteger(first)) {
					System.err.println(String.format("%s is not a valid integer", first));
					first = null;
				}
				if(!StringUtils.isInteger(second)) {
					System.err.println(String.format("%s is not a valid integer", second));
					second = null;
				}
				if (first != null && second != null) {
					try {
						condition = new RangeCondition(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
					}
					catch (NumberFormatException noop) {
					}
				}
			}
			else {
				if (StringUtils.isInteger(item)) {
					try {
						condition = new SimpleCondition(Integer.parseInt(item.trim()));
					}
					catch (NumberFormatException noop) {
					}
				}
			}

			if (condition != null) {
				if (doNot) {
					condition = new IsNotCondition(condition);
				}
				logConf.add(condition);
			}
		}
	}

	/**
	 * Verifies if the status code must get logged or not.
	 * <p>
	 * If the log config is empty then we do log all codes
	 * 
	 * @param status it the status code
	 * @return <code>true</code> if this code must be logged, <code>false</code> otherwise
	 */
	protected boolean doLog(int status) {
		// The list is empty only when a configured value yielded no valid entries. An absent or
		// blank parameter installs the 404 and 500 defaults instead.
		if (logConf.isEmpty()) {
			return true;
		}

		Iterator<LogCondition> it = logConf.iterator();
		while (it.hasNext()) {
			LogCondition logCondition = it.next();
			if (logCondition.doLog(status)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the response and checks the response for status code to see if the log filter should do any logging
	 * 
	 * @param servletRequest
	 * @param servletResponse
	 * @param filterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		if (servletRequest instanceof HttpServletRequest) {
			StatusRecorderResponse statusRecorder = new StatusRecorderResponse((HttpServletResponse) servletResponse);
			filterChain.doFilter(servletRequest, statusRecorder);
			// Logging runs after the chain returns, so the final status is seen. If the chain
			// throws, no line is written.
			logHttpAccess((HttpServletRequest) servletRequest, statusRecorder);
		}
		else {
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	/**
	 * Destroys the filter configuration
	 */
	@Override
	public void destroy() {
		logConf.clear();
	}

	/**
	 * Does the actual logging, logs this http request to STDOUT if the status code is configured to be logged
	 * <p>
	 * Example
	 * <code>
	 * 404 -[2000-01-01 13:00:00,819]- GET  /admin
	 * </code>
	 * 
	 * @param req
	 * @param resp
	 */
	protected void logHttpAccess(HttpServletRequest req, StatusRecorderResponse resp) {
		int status = resp.getStatus();
		if (doLog(status)) {
			StringBuilder sb = new StringBuilder(30);
			sb.append(req.getMethod());
			// Pads the method to four characters and then adds a space, so "GET" and "POST" line
			// up: "GET  /admin", "POST /admin".
			while (sb.length() < 4) {
				sb.append(' ');
			}
			sb.append(" ").append(req.getRequestURI());
			log(status, sb.toString());
		}
	}

	/**
	 * Logs to STDOUT what has been constructed
	 * 
	 * @param status is the status code received
	 * @param message is the logged message
	 */
	protected void log(int status, String message) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and
		// requests are logged concurrently. Locale.US keeps the digits and format fixed whatever
		// the platform locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.US);
		System.out.println(status + " -[" + sdf.format(new Date()) + "]- " + message);
	}

	private static interface LogCondition {

		boolean doLog(int status);
	}
}
