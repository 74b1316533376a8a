/*
 * Collects autocomplete options for one context and hands them back ranked. Callers feed
 * candidates through filter, which matches them against the context query, or through add, which
 * keeps them unconditionally. Both return true once their limit test is met. getOptions sorts by
 * match position, then by label or value. OptionBuilder gathers a value, label and data before
 * passing them to one of the two.
 */
package com.lantato.tvc.core.gui.autocomplete;

import com.lantato.tvc.core.util.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Result {
    private final AutoCompleteContext context;
    private final List<Option> options = new ArrayList<Option>();
    /**
     * Counts options whose match starts at index 0; filter compares this count against the limit.
     */
    private int zeroRankCount = 0;

    public Result(final AutoCompleteContext context) {
        this.context = context;
    }    
        
    public boolean filter(final String value) {
        return filter(value, null, null);
    }
        
    public boolean filter(final String value, final String label) {
    	return filter(value, label, null);
    }

	/**
	 * Adds the option if it matches the query. Returns true once the number
	 * of options starting with the query reaches the limit.
	 */
	public boolean filter(final String value, final String label, Map<String, String> data) {
    	if (value == null) {
    		return false;
		}

        // The label, when given, is what gets matched; the value is the fallback.
        final String match     = label != null ? label : value;
        final String source    = getContext().isCaseSensitive() ? match : match.toLowerCase();
        final String target    = getContext().isCaseSensitive() ? getContext().getQuery() : getContext().getQuery().toLowerCase();
        // Rank is the first match index: with case-insensitive matching, query "ar" on "Carl"
        // gives 1 and on "Arne" gives 0.
        final int rank = source.indexOf(target);

        if (rank == -1) {
           return false;
        }
		if (rank == 0) {
			this.zeroRankCount++;
		} else if (!getContext().isContains()) {
			return false;
		}

		options.add(new Option(value, label, data, rank));

		// Equality means true only on the call that brings prefix matches up to the limit: with
		// limit 100, the 100th prefix match returns true and later ones return false.
		return zeroRankCount == getContext().getLimit() ? true : false;
	}

	/**
	 * Adds the option without matching. Returns true once the limit is reached.
	 */
	public boolean add(final String value, final String label, Map<String, String> data) {
    	if (value == null) {
    		return false;
		}

		// Rank 0 sorts unfiltered options among the prefix matches.
		final int rank = 0;
		options.add(new Option(value, label, data, rank));
		final int limit = getContext().getLimit();
		// A limit of zero or below never stops the caller.
		return limit > 0 && options.size() >= limit ? true: false;
	}
          
    public List<Option> getOptions() {
       // Sorts the stored list in place and returns it, not a copy.
       Collections.sort(options);
       return options;
    }

	public AutoCompleteContext getContext() {
		return context;
	}

	@Override
    public String toString() {
        return "Result [options=" + options + ", zeroRankCount="
                + zeroRankCount + ", context=" + context + "]";
    }
        
    public static final class Option implements Comparable<Option> {
    	private final String value;
		private final String label;
		private final Map<String, String> data = new HashMap<String, String>();
		private final int rank;
                  
		private Option(final String value, final String label, final Map<String, String> data, final int rank) {          
			this.value = value;
			this.label = label;
			// The caller's map is copied, so later changes to it, such as from a reused builder,
			// do not reach this option.
			if (data != null) {
				this.data.putAll(data);
			}
			this.rank  = rank;
		}
                    
        public String getLabel() {
            return label;
        }    
                    
        public Map<String, String> getData() {
            return data;
        }    
                    
        public String getValue() {
            return value;
        }    
                    
        public int compareTo(final Option that) {
            if (that == this) {
                return 0;
            }

            // Lower rank comes first, so prefix matches lead. Ranks come from indexOf or are 0,
            // never negative, so the subtraction cannot overflow. Ties compare labels, or values
            // when either label is null.
            final int result = this.rank - that.rank;

            if (result == 0) {
               if (this.label == null || that.label == null) {
                  return CompareUtils.compare(this.value, that.value);
               }

               return CompareUtils.compare(this.label, that.label);
            }

            return result;
        }    
                    
       	@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}    
                    
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (getClass() != obj.getClass()) {
				return false;
			}

			Option other = (Option) obj;

			if (value == null) {
				if (other.value != null) {
					return false;
				}
			} else if (!value.equals(other.value)) {
				return false;
			}

			return true;
		}    
                
        @Override
        public String toString() {
            return "Option [value=" + value + "]";
        }    
    } 
            
    public static class OptionBuilder {
        private String value;
        private String label;
		private final Map<String, String> data = new HashMap<String, String>();

		public OptionBuilder value(final String value) {
			this.value = value;
			return this;
		}

		public OptionBuilder label(final String label) {
			this.label = label;
			return this;
		}

		public OptionBuilder data(final String key, final String value) {
			this.data.put(key, value);
			return this;
		}

		public OptionBuilder data(final Map<String, String> data) {
			this.data.putAll(data);
			return this;
		}

		public boolean build(final Result result) {
			return this.build(result, true);
		}

		/**
		 * A filter flag of true runs query matching; false adds the option unconditionally.
		 */
		public boolean build(final Result result, final boolean filter) {
			if (filter) {
				return result.filter(value, label, data);
			}

			return result.add(value, label, data);
		}
	}
}
