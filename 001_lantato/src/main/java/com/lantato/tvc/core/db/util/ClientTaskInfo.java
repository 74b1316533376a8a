/*
 * Sorts the client tasks of a Matrix ClientTaskList into error, warning and notice message lists
 * and offers checks, iterators and a joined text over them. The constructor reads each task's
 * reason and keeps its task data in the matching list; tasks with any other reason are dropped.
 * The lists are created only when a first message arrives, so null stands for none and every
 * accessor treats it as empty.
 */
package com.lantato.tvc.core.db.util;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;

public class ClientTaskInfo {

    private List<String> errors;
    private List<String> notice;
    private List<String> warn;

    public ClientTaskInfo(ClientTaskList ctl) {
        // A null or empty task list leaves all three lists null, which makes isEmpty return true.
        if( ctl != null && !ctl.isEmpty() ) {
            Iterator<?> itr = ctl.iterator();
            while( itr.hasNext() ) {
                ClientTask ct = (ClientTask) itr.next();
                int reason = ct.getReason();
                if( reason == ClientTask.reasonNoticeMsg ) {
                    addNotice(ct.getTaskData());
                } else if( reason == ClientTask.reasonWarningMsg ) {
                    addWarn(ct.getTaskData());
                } else if( reason == ClientTask.reasonErrorMsg ) {
                    addError(ct.getTaskData());
                }
            }
        }
    }

    private void addError(String s) {
        if( errors == null ) {
            errors = new ArrayList<String>();
        }
        errors.add(s);
    }

    private void addNotice(String s) {
        if( notice == null ) {
            notice = new ArrayList<String>();
        }
        notice.add(s);
    }

    private void addWarn(String s) {
        if( warn == null ) {
            warn = new ArrayList<String>();
        }
        warn.add(s);
    }

    @SuppressWarnings("unchecked")
    public Iterator<String> getAllMessages() {
        // Messages come out in the order errors, then warnings, then notices.
        return IteratorUtils.chainedIterator(new Iterator[] { getErrors(), getWarnings(),
                getNotices() });
    }

    public Iterator<String> getWarnAndNoticeMessages() {
        return IteratorUtils.chainedIterator(getWarnings(), getNotices());
    }

    public boolean isEmpty() {
        return !getHasError() && !getHasWarn() && !getHasNotice();
    }

    public boolean getHasErrorOrWarnMessage() {
        return getHasError() || getHasWarn();
    }

    public boolean getHasNoticeOrWarnMessage() {
        return getHasWarn() || getHasNotice();
    }

    public boolean getHasError() {
        return notEmpty(errors);
    }

    public boolean getHasWarn() {
        return notEmpty(warn);
    }

    public boolean getHasNotice() {
        return notEmpty(notice);
    }

    public Iterator<String> getErrors() {
        return toItr(errors);
    }

    public Iterator<String> getWarnings() {
        return toItr(warn);
    }

    public Iterator<String> getNotices() {
        return toItr(notice);
    }

    /**
     * The flags pick which categories to include; the chosen ones are joined in the order errors,
     * warnings, notices.
     */
    public String toString(boolean errors, boolean warnings, boolean notices) {
        StringBuilder s = new StringBuilder();
        if( errors ) {
            add(s, getErrors());
        }
        if( warnings ) {
            add(s, getWarnings());
        }
        if( notices ) {
            add(s, getNotices());
        }
        return s.toString();
    }

    private static void add(StringBuilder s, Iterator<String> itr) {
        while( itr.hasNext() ) {
            String msg = itr.next();
            // Blank or whitespace-only messages are skipped, and a newline goes only between kept
            // messages; e.g. error e1 plus warnings ' ' and w1 give e1, a newline, then w1.
            if( StringUtils.isOnlyWhitespaceOrEmpty(msg) ) {
                continue; // skip
            }
            if( s.length() > 0 ) {
                s.append("\n");
            }
            s.append(msg);
        }
    }

    private static boolean notEmpty(List<String> list) {
        return list != null && !list.isEmpty();
    }

    private static Iterator<String> toItr(List<String> l) {
        if( l == null ) {
            // A category with no messages yields an empty iterator instead of null, so callers can
            // iterate without checks.
            return IteratorUtils2.emptyIterator();
        } else {
            return l.iterator();
        }
    }

}
