/*
 * Replaces macros in a string by asking registered MacroResolvers, grouped by the start/end bounds
 * they handle and ordered by priority within each group. parse and getParsedMacros both loop over
 * parseImpl. It finds the earliest complete macro from a position, asks the resolvers for those
 * bounds in turn, and returns the position after the macro, or -1 when the string is done. The
 * bounds array is cached and dropped by add and clear. The static parse borrows a per-thread
 * parser and empties it afterwards.
 */
package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.MacroResolver.MacroBounds;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Denna klass utfšr substitution av makron med hjŠlp av registrerade {@link MacroResolver}s.
 */
public class MacroParser
{
    
  /**
   * Per-thread parser reused by the static parse; because it is reused, it must be emptied after
   * every call.
   */
  private static ThreadLocal<MacroParser> PARSER = new ThreadLocal<MacroParser> () {
    protected MacroParser initialValue() {
      return new MacroParser ();
    }
  };
  
  /**
   * Utfšr {@link #parse(String)} genom att applicera <code>resolver</code> pŚ <code>s</code>.
   * @param resolver Resolvern
   * @param s Strńngen
   * @return Den parsade strńngen
   */
  public static final String parse (MacroResolver resolver, String s) {
    MacroParser parser = PARSER.get();
    try {
      parser.add(resolver);
      return parser.parse (s);
    }
    finally {
      // Clearing in finally keeps this resolver out of the next call on the same thread, even when
      // parse throws.
      parser.clear ();
    }
  }

  /*
   * Innre klass vars instanser fšrvaras i ResolverList.
   */
  protected static class ResolverEntry
  {
    /**
     * Lower values come first in a ResolverList, and parseImpl asks resolvers in that order.
     */
    public final int prio;
    public final MacroResolver resolver;
    
    private ResolverEntry next;
    
    public ResolverEntry(int prio, MacroResolver resolver)
    {
      // A null resolver is rejected here because both iterators hand out entry.resolver without
      // checking it.
      if (resolver == null) {
        throw new NullPointerException();
      }
      this.prio = prio;
      this.resolver = resolver;
    }
  }
  
  /*
   * Innre klass som fšrvarar entries... poor man's lŠnkad lista.
   */
  protected static class ResolverList
  {
    private ResolverEntry first;
    
    public ResolverList()
    {
    }
    
    public synchronized void add (ResolverEntry entry)
    {
      if (entry == null) {
        return;
      }
      // The new entry becomes the head only with a strictly lower prio; a tie goes after, so equal
      // priorities keep insertion order.
      if (first == null || entry.prio < first.prio) {
        entry.next = first;
        first = entry;
      }
      else {
        ResolverEntry temp = first;
        // Walks past every entry whose prio is not greater than the new one; e.g. inserting prio 5
        // into 1,5,9 gives 1,5,5(new),9.
        while (temp.next != null && entry.prio >= temp.next.prio) {
          temp = temp.next;
        }
        entry.next = temp.next;
        temp.next = entry;
      }
    }
    
    public synchronized boolean remove (ResolverEntry entry)
    {
      if (entry == null) {
        return false;
      }
      if (entry == first) {
        first = first.next;
        return true;
      }
      ResolverEntry temp = first;
      // Entries are matched by identity; an entry not in the list, or any entry of an empty list,
      // returns false and changes nothing.
      while (temp != null && temp.next != entry) {
        temp = temp.next;
      }
      if (temp == null) {
        return false;
      }
      temp.next = temp.next.next;
      return true;
    }
    
    public synchronized int size ()
    {
      int size = 0;
      ResolverEntry temp = first;
      while (temp != null) {
        size++;
        temp = temp.next;
      }
      return size;
    }
    
    public Iterator<ResolverEntry> iterator ()
    {
      return new Iterator<ResolverEntry>() {
        private ResolverEntry curr;
        private ResolverEntry next = first;
        
        @Override
          public boolean hasNext() {
            return next != null;
          }
        
        @Override
          public ResolverEntry next() {
            if (next == null) {
              throw new NoSuchElementException();
            }
            synchronized (ResolverList.this) {
              curr = next;
              next = next.next;
              return curr;
            }
          }
        
        @Override
          public void remove() {
            // remove acts on the entry last returned by next, so calling it before next throws.
            if (curr == null) {
              throw new NoSuchElementException();
            }
            ResolverList.this.remove(curr);
          }
      };
    }
  }
  
  /**
   * Maps each bounds pair to the resolvers that accept it; BoundsComparator makes identical bounds
   * held in different objects share one key and one list.
   */
  protected static class ResolverMap extends TreeMap<MacroBounds, ResolverList>
  {
    private static final long serialVersionUID = 1L;

    public ResolverMap ()
    {
      super(new BoundsComparator());
    }
    
    /**
     * A resolver with several bounds is added once per pair, each time in a new entry with the
     * same priority.
     */
    public void add(int prio, MacroResolver resolver)
    {
      MacroBounds[] bounds = resolver.getBounds();
      for (int i = 0; i < bounds.length; i++) {
        add (prio, resolver, bounds[i]);
      }
    }
    
    private void add(int prio, MacroResolver resolver, MacroBounds bounds)
    {
      ResolverList list = get(bounds);
      if (list == null)
      {
        list = new ResolverList();
        put (bounds, list);
      }
      list.add(new ResolverEntry (prio, resolver));
    }
    
    public Iterator<MacroResolver> resolvers (final MacroBounds bounds)
    {
      return new Iterator<MacroResolver>() {
        private Iterator<ResolverEntry> innerItr;
        
        {
          // Bounds no resolver registered yield an iterator with no elements, not null.
          ResolverList list = get (bounds);
          if (list != null) {
            innerItr = list.iterator();
          }
        }
        
        @Override
          public boolean hasNext() {
            return innerItr != null && innerItr.hasNext();
          }
        
        @Override
          public MacroResolver next() {
            if (!hasNext()) {
              throw new NoSuchElementException();
            }
            return innerItr.next().resolver;
          }
        
        @Override
          public void remove() {
            innerItr.remove();
          }
      };
    }
    
    public MacroBounds[] getBounds ()
    {
      Collection<MacroBounds> keys = keySet ();
      return keys.toArray (new MacroBounds[keys.size()]);
    }
    
    public Iterator<MacroBounds> bounds ()
    {
      return keySet().iterator();
    }
    
    public int getBoundsCount ()
    {
      return keySet().size();
    }
  }
  
  private static final class BoundsComparator implements Comparator<MacroBounds> {
    public int compare(MacroBounds b1, MacroBounds b2)
    {
      // Identical bounds compare as 0 so they collapse into one map key; other bounds are ordered
      // by hash code.
      if (b1.isIdentical (b2))
      {
        return 0;
      }
      return b1.hashCode() > b2.hashCode() ? 1 : -1;
    }

    public boolean equals(Object obj)
    {
      return obj instanceof BoundsComparator;
    }
  }

  private final ResolverMap resolverMap = new ResolverMap ();
  
  /**
   * Cached keys of resolverMap, rebuilt lazily by parse and getParsedMacros and set to null
   * whenever resolvers are added or cleared.
   */
  private MacroBounds[] bounds;
  
  public MacroParser()
  {
  }
  
  /**
   * Adderar en {@link MacroResolver} med lšgsta prioritet (<code>Integer.MAX_VALUE</code>).
   * @param resolver
   */
  public void add (MacroResolver resolver)
  {
    add(Integer.MAX_VALUE, resolver);
  }
  
  /**
   * Adderar en {@link MacroResolver} med sŠrskild prioritet.
   * @param prio
   * @param resolver
   */
  public void add(int prio, MacroResolver resolver)
  {
    // Priority must be at least 1; add(resolver) uses Integer.MAX_VALUE, so a resolver given an
    // explicit priority is asked before it.
    if (prio < 1) {
      throw new IllegalArgumentException (prio + " < 1");
    }
    synchronized (this) {
      resolverMap.add(prio, resolver);
      bounds = null;
    }
  }
  
  public synchronized void clear() {
    resolverMap.clear();
    bounds = null;
  }
  
  /**
   * Substituerar alla makron i <code>s</code> med registrerade {@link MacroResolver}s.
   * Makron som inte kan lšsas upp lŠmnas ofšrŠndrade.
   * @param s Strńngen vars makron ska substitueras
   * @return Den modifierade strängen
   */
  public String parse (String s)
  {
    // Snabbkolla
    if (s == null || s.length() == 0) {
      // Null and empty input are returned as given, without touching the resolvers.
      return s;
    }
    
    MacroBounds[] b;
    // The bounds are read under the lock into a local, so a concurrent add or clear cannot change
    // the array during this parse.
    synchronized (this) {
      if (bounds == null) {
        bounds = resolverMap.getBounds();
      }
      b = bounds;
    }
    // No resolvers are registered, so nothing can match and the input is returned unchanged.
    if (b == null || b.length == 0) {
      return s;
    }
    
    StringBuilder result = new StringBuilder ();
    
    // Each call copies text up to and including one macro and returns where to resume; e.g.
    // "a${x}b" with x resolving to "1": the first call appends "a" and "1" and returns 5, and the
    // second appends "b" and returns -1.
    for (int i = parseImpl (s, 0, b, result, null); i != -1; i = parseImpl (s, i, b, result, null)) {
    }
    
    return result.toString();
  }
  
  public String[] getParsedMacros (String s) {
    if (s == null || s.length() == 0) {
      return StringUtils.EMPTY_STRING_ARRAY;
    }
    
    MacroBounds[] b;
    synchronized (this) {
      if (bounds == null) {
        bounds = resolverMap.getBounds();
      }
      b = bounds;
    }
    if (b == null || b.length == 0) {
      return StringUtils.EMPTY_STRING_ARRAY;
    }
    
    List<String> result = new ArrayList<String> ();
    
    // With appendTo null only resolved values are collected; unresolved macros are skipped, so the
    // array can be shorter than the number of macros.
    for (int i = parseImpl (s, 0, b, null, result); i != -1; i = parseImpl (s, i, b, null, result)) {
    }
    
    return result.toArray(new String[result.size()]);
  }
  
  private int parseImpl (String s, int start, MacroBounds[] b, StringBuilder appendTo, List<String> resolvedMacros)
  {
    // Hitta det fšrsta fullstŠndiga makrot (start och slut) bland alla grŠnser
    MacroBounds curr = null;
    int j = -1, k = -1, macroStart = -1, macroEnd = -1;
    // For each bounds, its first start at or after start is a candidate only if it lies before the
    // best so far and has an end after it; e.g. in "$<a ${b}", "$<" at 0 has no ">" after it, so
    // "${" at 4 wins.
    for (int i = 0; i < b.length; i++) {
      j = s.indexOf(b[i].getStart(), start);
      if (j != -1 && (macroStart == -1 || j < macroStart)) {
        k = s.indexOf (b[i].getEnd(), j + b[i].getStart().length ());
        if (k != -1) {
          macroStart = j;
          macroEnd = k;
          curr = b[i];
        }
      }
    }
    if (curr != null) {
      
      // Literal text between the resume position and the macro is copied only when a string is
      // being built.
      if (start < macroStart && appendTo != null) {
        appendTo.append(s.substring(start, macroStart));
      }
      
      // The name runs to the first end after the start, so macros do not nest: "${a${b}}" gives
      // the name "a${b".
      String macro = s.substring(macroStart + curr.getStart ().length(), macroEnd);
      
      String val = null;
      Iterator<MacroResolver> itr = resolverMap.resolvers (curr);
      // Resolvers for these bounds are tried in priority order; the first that recognises the name
      // and returns non-null wins, and a null result lets the next one try.
      while (itr.hasNext())
      {
        MacroResolver res = itr.next ();
        if (res.isRecognizedMacro (macro, curr))
        {
          val = res.resolve (macro, curr);
          if (val != null) {
            break;
          }
        }
      }
      
      // macroEnd now points just past the closing delimiter, where the next call resumes.
      macroEnd += curr.getEnd().length();
      // Om val == null lšser instaden makrot ut  itself (dvs lŠmnas ofšrŠndrad)
      if (val != null) {
        if (resolvedMacros != null) {
          resolvedMacros.add(val);
        }
        if (appendTo != null) {
          appendTo.append(val);
        }
      }
      else if (appendTo != null) {
        // An unresolved macro is copied unchanged, delimiters included.
        appendTo.append (s.substring(macroStart, macroEnd));
      }
      
      // A macro that ends the string returns -1, so the loop stops without another call.
      if (macroEnd >= s.length()) {
        macroEnd = -1;
      }
      return macroEnd;
    }
    
    // No further complete macro, so the rest is copied as literal text.
    if (appendTo != null) {
      appendTo.append(s.substring(start));
    }
    return -1;
  }
}
