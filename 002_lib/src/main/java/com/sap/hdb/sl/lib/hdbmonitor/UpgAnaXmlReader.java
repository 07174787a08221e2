package com.sap.hdb.sl.lib.hdbmonitor;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the run and phase times of an upgrade from its analysis file UPGANA.XML.
 * <p>
 * The callers only need an overall start and finish and a list of named phases with a time range
 * each, so this is the plainest reading of such a file: the root element may carry the
 * attributes <code>start</code> and <code>finish</code>, and every element <code>phase</code>
 * below it the attributes <code>name</code>, <code>start</code> and <code>end</code>. Times are
 * local times in the form of {@link Timestamp#valueOf(String)}, e.g. "2024-05-01 10:15:00".
 * </p>
 * <pre>
 * &lt;upgana start="2024-05-01 10:00:00" finish="2024-05-01 12:00:00"&gt;
 *   &lt;phase name="PREPARE" start="2024-05-01 10:00:00" end="2024-05-01 10:40:00"/&gt;
 * &lt;/upgana&gt;
 * </pre>
 * <p>
 * Without a root start the earliest phase start is taken. Without a root finish the latest phase
 * end is taken, or now while the upgrade still runs. A phase without an end still runs, so it
 * lasts until now.
 * </p>
 */
public class UpgAnaXmlReader {

	/** Name of the phase returned for a time that no phase covers. */
	static final String UNKNOWN_PHASE = "UNKNOWN";

	private Timestamp startTimestamp = null;
	private Timestamp finishTimestamp = null;
	private final List<UpgAnaPhase> phases = new ArrayList<UpgAnaPhase>();

	public UpgAnaXmlReader(File upgAnaXml) throws FileNotFoundException {
		if (!upgAnaXml.isFile()) {
			throw new FileNotFoundException(upgAnaXml.getAbsolutePath());
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(upgAnaXml);
			Element root = document.getDocumentElement();
			Timestamp now = new Timestamp(System.currentTimeMillis());
			NodeList phaseElements = root.getElementsByTagName("phase");
			for (int i = 0; i < phaseElements.getLength(); i++) {
				Element phase = (Element) phaseElements.item(i);
				Timestamp end = toTimestamp(phase.getAttribute("end"));
				phases.add(new UpgAnaPhase(phase.getAttribute("name"), toTimestamp(phase.getAttribute("start")),
						end == null ? now : end));
			}
			Timestamp earliestStart = null;
			Timestamp latestEnd = null;
			for (UpgAnaPhase phase : phases) {
				if (phase.getStart() != null && (earliestStart == null || phase.getStart().before(earliestStart))) {
					earliestStart = phase.getStart();
				}
				if (latestEnd == null || phase.getEnd().after(latestEnd)) {
					latestEnd = phase.getEnd();
				}
			}
			startTimestamp = toTimestamp(root.getAttribute("start"));
			if (startTimestamp == null) {
				startTimestamp = earliestStart;
			}
			finishTimestamp = toTimestamp(root.getAttribute("finish"));
			if (finishTimestamp == null) {
				finishTimestamp = latestEnd == null ? now : latestEnd;
			}
		} catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException e) {
			throw new HdbException("Could not read " + upgAnaXml.getAbsolutePath() + ": " + e.getMessage(), e);
		}
		LogFactory.writeLogEntry(getClass(), upgAnaXml + ": " + phases.size() + " phases from " + startTimestamp
				+ " to " + finishTimestamp);
	}

	private static Timestamp toTimestamp(String value) {
		return value.trim().isEmpty() ? null : Timestamp.valueOf(value.trim());
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public Timestamp getFinishTimestamp() {
		return finishTimestamp;
	}

	/**
	 * Returns the first phase whose range covers the time, both ends included, or a phase named
	 * UNKNOWN when none does.
	 */
	public UpgAnaPhase findPhase(Timestamp time) {
		if (time != null) {
			for (UpgAnaPhase phase : phases) {
				if (phase.getStart() != null && !time.before(phase.getStart()) && !time.after(phase.getEnd())) {
					return phase;
				}
			}
		}
		return new UpgAnaPhase(UNKNOWN_PHASE, null, null);
	}

	/**
	 * A named phase of the upgrade with its start and end.
	 */
	public static class UpgAnaPhase {
		private final String phaseName;
		private final Timestamp start;
		private final Timestamp end;

		UpgAnaPhase(String phaseName, Timestamp start, Timestamp end) {
			this.phaseName = phaseName;
			this.start = start;
			this.end = end;
		}

		public String getPhaseName() {
			return phaseName;
		}

		Timestamp getStart() {
			return start;
		}

		Timestamp getEnd() {
			return end;
		}
	}
}
