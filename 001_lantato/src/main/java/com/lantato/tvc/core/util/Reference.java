/*
 * Holders for a single value share one set, get, clear and copy interface, in strong, soft and
 * weak variants. The soft and weak variants keep a java.lang.ref wrapper, made anew on each
 * non-null set, so the garbage collector may drop the value and get then returns null. Factory
 * hands out each variant, empty or preset, and every holder method is synchronized on the holder.
 */
package com.lantato.tvc.core.util;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public interface Reference<T> {

	public T set(T value);
	
	public T get();
	
	public T clear();
	
	public Reference<T> copy();
	
	abstract class ReferenceRef<T> implements Reference<T> {
		
		private java.lang.ref.Reference<T> ref;
		
		public ReferenceRef() {/*empty*/}
		
		public ReferenceRef(T value) {
			set(value);
		}
		
		/**
		 * Builds the wrapper for a non-null value; each subclass chooses whether it is weak or
		 * soft.
		 */
		protected abstract java.lang.ref.Reference<T> wrap(T value);
	
		/**
		 * Returns the previous value as read through get, which is null if never set or already
		 * collected; a null argument drops the wrapper rather than wrapping null.
		 */
		public synchronized T set(T value) {
			T ret = get();
			if(value != null) {
				this.ref = wrap(value);
			}else {
				this.ref = null;
			}
			return ret;
		}
		
		public synchronized T get() {
			return ref != null ? ref.get() : null;
		}
		

		/**
		 * Clears the underlying wrapper as well as dropping it, and returns the value it still
		 * held.
		 */
		public synchronized T clear() {
			T curr = get();
			if(ref != null) {
				ref.clear();
			}
			ref = null;
			return curr;
		}

	}
	
	public static class WeakReferenceRef<T> extends ReferenceRef<T> {
		
		public WeakReferenceRef() {/*empty*/}
		
		public WeakReferenceRef(T value) {
			super(value);
		}

		protected java.lang.ref.Reference<T> wrap(T value) {
			return new WeakReference<T>(value);
		}
		
		/**
		 * The copy wraps the value in its own new wrapper; if the value was already collected, the
		 * copy starts empty.
		 */
		public synchronized Reference<T> copy() {
			return new WeakReferenceRef<T>(get());
		}
		
	}
	
	public static class SoftReferenceRef<T> extends ReferenceRef<T> {

		public SoftReferenceRef() {/*empty*/}
		
		public SoftReferenceRef(T value) {
			super(value);
		}
		
		protected java.lang.ref.Reference<T> wrap(T value) {
			return new SoftReference<T>(value);
		}
		
		public synchronized Reference<T> copy() {
			return new SoftReferenceRef<T>(get());
		}
		
	}
	
	public static class StrongReference<T> implements Reference<T> {
		
		private T value;
		
		public StrongReference() {/*empty*/}
		
		public StrongReference(T value) {
			set(value);
		}
		
		public synchronized T set(T value) {
			T ret = this.value;
			this.value = value;
			return ret;
		}
		
		public synchronized T get() {
			return value;
		}
		

		public synchronized T clear() {
			T curr = value;
			value = null;
			return curr;
		}
		
		public synchronized Reference<T> copy() {
			return new StrongReference<T>(value);
		}
		
	}
	
	
	public static class Factory {
		
		private Factory() {}
		
		public static <T> Reference<T> newStrongRef() {
			return new StrongReference<T>();
		}
		
		public static <T> Reference<T> newStrongRef(T value) {
			return new StrongReference<T>(value);
		}
	
		public static <T> Reference<T> newSoftRef() {
			return new SoftReferenceRef<T>();
		}
		
		public static <T> Reference<T> newSoftRef(T value) {
			return new SoftReferenceRef<T>(value);
		}
		
		public static <T> Reference<T> newWeakRef() {
			return new WeakReferenceRef<T>();
		}
		
		public static <T> Reference<T> newWeakRef(T value) {
			return new WeakReferenceRef<T>(value);
		}

	}
	
}
