package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.adv.Section;
import com.lantato.tvc.reportgenerator.impl.adv.TableDataSection;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSet;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSetProvider;
import com.lantato.tvc.reportgenerator.util.Debugger;
import com.lantato.tvc.reportgenerator.xml.DefaultMetaGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>The {@link Report} implementation with additional features.
 *
 * <p>An {@link AdvancedReport} is flexible that it in itself can contain a
 * number of {@link Section} which is to be output in the XML-data.
 *
 */
public class AdvancedReport extends ReportBase implements DataExtractor, DataSetProvider {

	/**
	 * The serial version UID. 
	 */			
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(AdvancedReport.class);
	
	/**
	 * {@link DataSet}s belonging to this report.
	 */
	private final List<DataSet> dataSets;
	
	/**
	 * {@link Section} belonging to this report in sequence order, will always be initialized.
	 */
	private final List<Section> sections;
	

	/**
	 * Create a new {@link AdvancedReport}.
	 */
	public AdvancedReport() {
		this.dataSets = new ArrayList<DataSet>();
		this.sections = new ArrayList<Section>();
	}
	

	/**
	 * Add a new {@link DataSet} to this {@link AdvancedReport}.
	 * 
	 * @param ds  A {@link DataSet} belonging to this report.
	 */
	public void addDataSet(DataSet ds){
		this.dataSets.add(ds);
	}
	
	/**
	 * Add a section to this advanced report in sequence order.
	 * 
	 * @param s A {@link Section} belonging to this report.
	 */
	public void addSection(Section s) {
		this.sections.add(s);
	}
	
	
	
	@Override
	public DataExtractor getDataExtractor() {
		return this;
	}

	/**
	 * Retrieve a {@link DataSet} belonging to this report by way of unique identity.
	 * 
	 * @param id The id of the data set.
	 * @return The respective {@link DataSet} or null if not found.
	 */
	@Override
	public DataSet getDataSet(final String id){
		for (DataSet ds : dataSets) {
			// The id must not be null, or a NullPointerException is thrown; the first data set
			// with a matching id wins when ids repeat.
			if (id.equals(ds.getId())) return ds;
		}
		return null;
	}
	
	@Override
	public boolean hasDataSet(String id) {
		return getDataSet(id) != null;
	}
	
	/**
	 * Get all {@link Section}s in sequence order.
	 * 
	 * @return Iterator<{@link Section}>.
	 */
	public Iterator<Section> getSections() {
		return sections.iterator();
	}
	
	/**
	 * Retrieve a {@link Section} by id.
	 * 
	 * @param id Specific id of the {@link Section} to be retrieved.
	 * @return The {@link Section} if found, otherwise null.
	 */
	public Section getSection(String id){
		for (Section s : sections){
			// The null check is redundant with equals, but the given id must still be non-null.
			if(s.getId() != null && id.equals(s.getId())){
				return s;
			}
		}
		return null;
	}
	
	public boolean hasSection(String id) {
		return getSection(id) != null;
	}
	
	@Override
	protected void debugOther(Debugger d) {
		d.start("DataSets");
		for (DataSet ds : dataSets) {
			d.add(ds.getId(), ds);
		}
		d.end();
		
		d.start("Sections");
		int i = 0;
		for (Section s : sections) {
			d.add(Integer.toString(i++), s);
		}
		d.end();
	}

	@Override
	public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
		// The context is built before any output, because it scans all sections up front to decide
		// whether to cache data-set results.
		final Section.ReportCtx rctx = new ReportCtxImpl(ctx);

		XMLWriter w = ctx.getXMLWriter();
		w.startElement("report");

		// Sections are processed in the order they were added, and all of them write inside the
		// "report" element.
		for (Section section: sections) {
			section.process(rctx);
		}

		// Write data from the meta generator to the stream
		w.startElement("meta-data");
		DefaultMetaGenerator.defaultInstance().writeData(ctx);
		w.endElement();
		
		w.endElement();
	}

	/**
	 * Implementation of {@link Section.ReportCtx}.
	 *
	 * If we can have more than one {@link TableDataSection} using the same
	 * data set, then we put the result of data sets in a map so
	 * we only fetch it once.
	 */
	private static final class ReportCtxImpl implements Section.ReportCtx {

		/**
		 * Cache of data-set result, will be null if not used.
		 */
		private final Map<String, Object> cache;

		/**
		 * Cached context.
		 */
		private final DataExtractorCtx ctx;

		/**
		 * Create a new ReportCtxImpl.
		 * 
		 * @param ctx
		 *            Context to cache.
		 */
		private ReportCtxImpl(final DataExtractorCtx ctx) {
			this.ctx = ctx;
			boolean useCache = false;
			final Set<String> temp = new HashSet<String>();
			// The sections are read from the report in the context, which is assumed to be this
			// AdvancedReport; the cast fails otherwise.
			for (final Iterator<Section> i = getAdvancedReport().getSections(); i.hasNext();) {
				final Section s = i.next();
				String ds = null;
				if (s instanceof TableDataSection) {
					ds = ((TableDataSection) s).getDataSet();
				}
				// Caching is switched on only when two table sections share a data-set id; for
				// example, sections using "a", "b", "a" enable it, while "a", "b" do not.
				if (ds != null && !temp.add(ds)) {
					useCache = true;
					break;
				}
			}
			this.cache = useCache ? new HashMap<String, Object>() : null;
		}

		@Override
		public Object getDataSetResult(final String dataSetId) throws TVCException {
			if (null == dataSetId) {
				return null;
			}

			// A null result is never cached, so a data set returning null is loaded again on each
			// request.
			Object ret = cache != null ? cache.get(dataSetId) : null;
			if (ret == null) {
				DataSet ds = getAdvancedReport().getDataSet(dataSetId);
				if (ds == null) {
					// Use a outer dataset-id.
					final com.lantato.tvc.core.db.dataset.DataSet coreDataSet = DataSetFactory.getInstance().get(dataSetId);
					if (null == coreDataSet) {
						logger.warn("No data set available ID=" + dataSetId);
					}
					else {
						final Report r = getReport();
						final Map<String, String[]> paramMap = new HashMap<String, String[]>();
						final Environment env = new Environment(r.getLocale());

						// If a source object is present, put the object-ID in the environment.
						if (r.hasSourceObject()) {
							env.setObjectId(r.getSourceObject().getId());
							// The array is sized from the source-object count, which must match
							// the number of objects the iterator returns.
							final String[] oids = new String[r.getSourceObjectCount()];
							final Iterator<ObjectRef> i = r.getSourceObjects();
							int index = 0;
							while (i.hasNext()) {
								oids[index] = i.next().getId();
								index++;
							}
							paramMap.put("objectId", oids);
						}
						// The report settings are passed in the environment so the external data
						// set can read them.
						env.put("reportSettings", r.getSettings().toMap());
						ret = coreDataSet.load(env, paramMap);
					}
				} else {
					ret = ds.perform(ctx.getReport());
				}
			
				if (cache != null && ret != null) {
					cache.put(dataSetId, ret);
				}
			}
			
			return ret;
		}

		/**
		 * @return The cast {@link AdvancedReport}.
		 */
		private AdvancedReport getAdvancedReport() {
			return (AdvancedReport) getReport();
		}

		@Override
		public Report getReport() {
			return ctx.getReport();
		}
		
		@Override
		public XMLWriter getWriter() throws IOException {
			return ctx.getXMLWriter();
		}

	}

}
