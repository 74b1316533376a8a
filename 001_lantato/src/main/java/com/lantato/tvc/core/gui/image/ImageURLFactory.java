/*
 * Supplies one process-wide ImageURLFactory, chosen on first use. It loads two implementation
 * class names in order and keeps the first one that instantiates and reports canUse() as true. If
 * neither qualifies, it keeps a fallback whose create and parse return null, so callers get null
 * URLs instead of an exception.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.TVCException;

import java.util.HashMap;

public abstract class ImageURLFactory {

	/**
	 * volatile is needed so the double-checked locking in getInstance hands other threads a fully
	 * built factory.
	 */
	private volatile static ImageURLFactory factory;

	public static ImageURLFactory getInstance() {
		if (factory == null) {
			synchronized (ImageURLFactory.class) {
				if (factory == null) {
					factory = createFactory();
				}
			}
		}
		return factory;
	}
	
	private static ImageURLFactory createFactory() {
		String[] classNames = new String[]{
				"com.lantato.tvc.core.gui.image.v6.ImageURLFactoryImpl",
				"com.lantato.tvc.core.gui.image.old.ImageURLFactoryImpl"};
		for (String className : classNames) {
			// Any exception from loading, instantiating or casting a candidate is swallowed, and
			// the next class name is tried.
			try {
				@SuppressWarnings("unchecked")
				Class<ImageURLFactory> clazz = (Class<ImageURLFactory>) Class.forName(className);
				ImageURLFactory factory = ImageURLFactory.class.cast(clazz.newInstance());
				if (factory.canUse()) {
					return factory;
				}
			} catch (Exception e) {
				//No-op
			}
		}
		return new ImageURLFactory() {
			
			@Override
			public ImageURL parse(String url) throws TVCException {
				return null;
			}
			
			@Override
			public ImageURL create(String oid, String format, String fileName, String modifiedDate, String store,
					String location, HashMap<?, ?> imageData) {
				return null;
			}
			
			@Override
			protected boolean canUse() {
				return false;
			}
		};
	}
	
	protected abstract boolean canUse();

	public abstract ImageURL create(String oid, String format, String fileName, String modifiedDate, String store,
			String location, HashMap<?, ?> imageData);

	public abstract ImageURL parse(String url) throws TVCException;
}
