/*
 * Reads a race track from an XML element into a Track and writes a Track back out as XML elements.
 * Loading checks the formatversion attribute, then reads the track's own attributes and walks its
 * child elements, passing each recognised element name to the matching Track setter. Point and
 * line lists go through parsePoints and parseLines, which place each item by its seq attribute
 * rather than by document order. Saving writes the same element and attribute names and numbers
 * each point and line by its array index, so a later load puts them back in the same order.
 */
package com.fenlalin.lineracer.desktop.common;

import hgb.gui.HGBaseDialog;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import fenlalin.game.completed.GameManager;

/**
 * Has only static methods; the private constructor keeps it from being instantiated.
 */
public class TrackLoader {

	/**
	 * Only this format version is parsed. It is also assumed when the attribute is missing or
	 * empty, and it is the version that saveTrack writes.
	 */
	private static final String CURRENT_FORMAT_VERSION = "1.0";

	public static final String TRACK_NODE = "track";

	private static final String DESCRIPTION_NODE = "description";
	private static final String OUTER_BORDER_NODE = "outerborder";
	private static final String INNER_BORDER_NODE = "innerborder";
	private static final String FINISH_LINE_NODE = "finishline";
	private static final String START_POSITIONS_NODE = "startpositions";
	private static final String START_VECTOR_NODE = "startvector";
	private static final String CHECK_LINES_NODE = "checklines";
	private static final String BACKGROUND_NODE = "background";

	private static final String POINT_NODE = "point";
	private static final String LINE_NODE = "line";

	private static final String FORMAT_VERSION = "formatversion";

	private static final String TRACK_NAME = "name";
	private static final String TRACK_VERSION = "trackversion";
	private static final String TRACK_AUTHOR = "author";

	private static final String GRID_SIZE = "gridsize";
	private static final int DEFAULT_GRID_SIZE = 10;

	private static final String GRID_COLOR = "gridcolor";
	private static final Color DEFAULT_GRID_COLOR = Color.LIGHT_GRAY;

	private static final String BORDER_COLOR = "bordercolor";
	private static final Color DEFAULT_BORDER_COLOR = Color.BLACK;

	private static final String FINISH_LINE_COLOR = "color";
	private static final Color DEFAULT_FINISH_LINE_COLOR = Color.RED;

	private static final String START_VECTOR_DELTA_X = "x";
	private static final int DEFAULT_START_VECTOR_DELTA_X = 0;

	private static final String START_VECTOR_DELTA_Y = "y";
	private static final int DEFAULT_START_VECTOR_DELTA_Y = 0;

	private static final String BACKGROUND_COLOR = "color";

	private static final String POINT_SEQ = "seq";
	private static final int DEFAULT_POINT_SEQ = 0;
	private static final String POINT_X = "x";
	private static final int DEFAULT_POINT_X = 0;
	private static final String POINT_Y = "y";
	private static final int DEFAULT_POINT_Y = 0;

	private static final String LINE_SEQ = "seq";
	private static final int DEFAULT_LINE_SEQ = 0;

	private static final String LANGUAGE = "lan";

	private TrackLoader() {
	}

	/**
	 * Returns null when readXML returns null; otherwise it parses the element that readXML
	 * returns.
	 */
	public static Track loadTrack( final String filename ) {
		Element xmlTrackNode = HGBaseXMLTools.readXML(filename);
		if (xmlTrackNode == null) {
			return null;
		}
		return( loadTrack( xmlTrackNode ) );
	}

	public static Track loadTrack( final Node xmlTrackNode ) {
		// A missing or empty version counts as the current one, so files without the attribute
		// still load. Any other value, e.g. "2.0", gives null rather than a partly parsed track.
		String formatVersion = HGBaseXMLTools.getAttributeValue( xmlTrackNode, FORMAT_VERSION );
		if (!HGBaseTools.hasContent(formatVersion)) {
			formatVersion = CURRENT_FORMAT_VERSION;
		}
		if ( CURRENT_FORMAT_VERSION.equals(formatVersion) ) {
			return( parseFormat_1_0(xmlTrackNode) );
		}
		// else formatVersion currently not supported
		return( null );
	}

	private static Track parseFormat_1_0(final Node xmlTrackNode) {
		String name = HGBaseXMLTools.getAttributeValue(xmlTrackNode, TRACK_NAME);
		String version = HGBaseXMLTools.getAttributeValue(xmlTrackNode, TRACK_VERSION);
		String author = HGBaseXMLTools.getAttributeValue(xmlTrackNode, TRACK_AUTHOR);
		// Absent numeric and color attributes fall back to the defaults above; for example, no
		// gridsize gives a grid of 10.
		int gridSize = HGBaseXMLTools.getAttributeIntValue(xmlTrackNode, GRID_SIZE, DEFAULT_GRID_SIZE);
		Color gridColor = HGBaseXMLTools.getAttributeRGBColorValue(xmlTrackNode, GRID_COLOR, DEFAULT_GRID_COLOR);
		Color borderColor = HGBaseXMLTools.getAttributeRGBColorValue(xmlTrackNode, BORDER_COLOR, DEFAULT_BORDER_COLOR);

		Track track = new Track();
		track.setName(name);
		track.setVersion(version);
		track.setAuthor(author);
		track.setGridSize(gridSize);
		track.setGridColor(gridColor);
		track.setBorderColor(borderColor);

		// performNode runs for the children that ChildNodeIterator visits under xmlTrackNode.
		// Names that match no branch are skipped. If an element kind appears twice, its setter
		// runs twice and the later one wins; descriptions are keyed by language, so only a
		// description in the same language is replaced.
		ChildNodeIterator.run( new ChildNodeIterator( xmlTrackNode, TRACK_NODE, null ) {
			public void performNode(Node node, int nodeIndex, Object param) {
				String nodeName = node.getNodeName();
				if ( DESCRIPTION_NODE.equals(nodeName) ) {
					String language = HGBaseXMLTools.getAttributeValue( node, LANGUAGE );
					// A description without a lan attribute is stored under the current UI
					// language from HGBaseText.
					if ( !HGBaseTools.hasContent(language) ) {
						language = HGBaseText.getLanguage();
					}
					track.setDescription( language, HGBaseXMLTools.getNodeValue( node ) );
				} else if ( OUTER_BORDER_NODE.equals(nodeName) ) {
					track.setOuterPoints( parsePoints(node, OUTER_BORDER_NODE));
				} else if ( INNER_BORDER_NODE.equals(nodeName) ) {
					track.setInnerPoints( parsePoints(node, INNER_BORDER_NODE));
				} else if ( FINISH_LINE_NODE.equals(nodeName) ) {
					track.setFinishLineColor( HGBaseXMLTools.getAttributeRGBColorValue(node,FINISH_LINE_COLOR,DEFAULT_FINISH_LINE_COLOR) );
					Line finishLine;
					Point[] positions = parsePoints(node, FINISH_LINE_NODE);
					// Only the first two points by seq form the line. With fewer than two, a
					// zero-length line at the origin is used instead, so the track still gets a
					// finish line object.
					if (positions.length >= 2) {
						finishLine = new Line(positions[0], positions[1]);
					} else {
						finishLine = new Line( new Point(0,0), new Point(0,0) );
					}
					track.setFinishLine(finishLine);
				} else if ( START_POSITIONS_NODE.equals(nodeName) ) {
					track.setStartPositions( parsePoints(node, START_POSITIONS_NODE));
				} else if ( START_VECTOR_NODE.equals(nodeName) ) {
					int x = HGBaseXMLTools.getAttributeIntValue(node, START_VECTOR_DELTA_X, DEFAULT_START_VECTOR_DELTA_X);
					int y = HGBaseXMLTools.getAttributeIntValue(node, START_VECTOR_DELTA_Y, DEFAULT_START_VECTOR_DELTA_Y);
					track.setStartVector(new Vector(x,y));
				} else if ( CHECK_LINES_NODE.equals(nodeName) ) {
					track.setCheckLines( parseLines(node,CHECK_LINES_NODE) );
				} else if ( BACKGROUND_NODE.equals(nodeName) ) {
					// The color is set before decoding, so it is kept even if the image data then
					// fails to decode.
					track.setBackgroundColor( HGBaseXMLTools.getAttributeRGBColorValue(node, BACKGROUND_COLOR) );
					try {
						String imgStr = HGBaseXMLTools.getNodeValue( node );
						byte[] bytes = Base64.getDecoder().decode(imgStr);
						track.setBackgroundImageData(bytes);
					} catch ( Exception ex ) {
						HGBaseDialog.printError("err_readbackgroundimage", GameManager.getInstance().getMainFrame());
					}
				}
			}
		} );

		return( track );
	}

	/**
	 * Collects the point children of parent into an array indexed by each point's seq attribute,
	 * skipping children with other names. For example, points given with seq 1 and then seq 0 come
	 * out as [seq 0 point, seq 1 point]. A later point that reuses a seq replaces the earlier one.
	 */
	private static Point[] parsePoints(final Node parent, String nodeName) {
		ArrayList<Point> points = new ArrayList<Point>();

		ChildNodeIterator.run( new ChildNodeIterator( parent, nodeName, null ) {
			public void performNode(Node node, int nodeIndex, Object param) {
				String nodeName = node.getNodeName();
				if ( POINT_NODE.equals(nodeName) ) {
					int seqnr = HGBaseXMLTools.getAttributeIntValue( node, POINT_SEQ, DEFAULT_POINT_SEQ );
					int x = HGBaseXMLTools.getAttributeIntValue( node, POINT_X, DEFAULT_POINT_X );
					int y = HGBaseXMLTools.getAttributeIntValue( node, POINT_Y, DEFAULT_POINT_Y );
					// Points are dropped when their seq is negative or not below the count of all
					// DOM child nodes of parent, text nodes included; a missing seq counts as 0.
					if (!isValidSeqNr(seqnr, parent)) {
						return;
					}
					Point point = new Point(x,y);
					// store the point at the index given by its sequence number
					HGBaseTools.ensureSize(points, seqnr+1);
					// ArrayList.set only accepts an index below the list size, which the
					// ensureSize call above is there to provide for seqnr.
					points.set(seqnr, point);
				}
			}
		} );

		return( points.toArray( new Point[0] ) );
	}

	/**
	 * Places line children by their seq attribute the same way parsePoints places points; each
	 * line is built from the first two of its own point children.
	 */
	private static Line[] parseLines(final Node parent, String nodeName) {
		ArrayList<Line> lines = new ArrayList<Line>();

		ChildNodeIterator.run( new ChildNodeIterator( parent, nodeName, null ) {
			public void performNode(Node node, int nodeIndex, Object param) {
				String nodeName = node.getNodeName();
				if ( LINE_NODE.equals(nodeName) ) {
					int seqnr = HGBaseXMLTools.getAttributeIntValue( node, LINE_SEQ, DEFAULT_LINE_SEQ );
					if (!isValidSeqNr(seqnr, parent)) {
						return;
					}
					// The line's seq is checked against its parent's child count, while its points
					// are checked against the child count of the line element itself.
					Point[] positions = parsePoints( node, LINE_NODE );
					Line line;
					if (positions.length >= 2) {
						line = new Line(positions[0], positions[1]);
					} else {
						line = new Line( new Point(0,0), new Point(0,0) );
					}
					HGBaseTools.ensureSize(lines, seqnr+1);
					lines.set(seqnr, line);
				}
			}
		} );

		return( lines.toArray( new Line[0] ) );
	}

	private static boolean isValidSeqNr(int seqnr, Node parent) {
		// A seq is valid from 0 up to, but not including, the number of child nodes of parent.
		return seqnr >= 0 && seqnr < parent.getChildNodes().getLength();
	}

	/**
	 * Gives six uppercase hex digits RRGGBB and drops alpha; for example, Color(255,128,0) gives
	 * "FF8000". A null color gives an empty string.
	 */
	private static String toStringColor( Color color ) {
		if (color == null) {
			return "";
		}
		return( String.format( "%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue() ) );
	}

	/**
	 * A null array gives an empty string instead of Base64 text.
	 */
	private static String toStringBytes( byte[] bytes ) {
		if (bytes == null) {
			return "";
		}
		return( Base64.getEncoder().encodeToString(bytes) );
	}

	/**
	 * Writes each point with seq equal to its array index, which is the slot parsePoints puts it
	 * back into. A null array writes nothing and leaves parent without children.
	 */
	private static void appendPoints( final Point[] points, final Document document, final Node parent ) {
		if (points == null) {
			return;
		}
		for (int i=0; i < points.length; i++) {
			Element pointNode = document.createElement( POINT_NODE );
			pointNode.setAttribute( POINT_SEQ, String.valueOf(i) );
			pointNode.setAttribute( POINT_X, String.valueOf(points[i].x) );
			pointNode.setAttribute( POINT_Y, String.valueOf(points[i].y) );
			parent.appendChild(pointNode);
		}
	}

	/**
	 * Each line gets its index as seq, and its points are nested inside the line element, the
	 * layout that parseLines reads.
	 */
	private static void appendLines( final Line[] lines, final Document document, final Node parent ) {
		if (lines == null) {
			return;
		}
		for (int i=0; i < lines.length; i++) {
			Element lineNode = document.createElement( LINE_NODE );
			lineNode.setAttribute( LINE_SEQ, String.valueOf(i) );
			appendPoints( lines[i].getPositions(), document, lineNode );
			parent.appendChild(lineNode);
		}
	}

	/**
	 * Fills parent with the track's attributes and child elements, creating them through document;
	 * parent itself is not attached anywhere here. Nothing is written if any argument is null.
	 */
	public static void saveTrack( final Track track, final Document document, Element parent ) {
		if ( track == null || document == null || parent == null ) {
			return;
		}

		// The version is always written, so loadTrack picks the 1.0 parser for this output.
		parent.setAttribute( FORMAT_VERSION, CURRENT_FORMAT_VERSION );
		parent.setAttribute( TRACK_NAME, track.getName() );
		parent.setAttribute( TRACK_VERSION, track.getVersion() );
		parent.setAttribute( TRACK_AUTHOR, track.getAuthor() );
		parent.setAttribute( GRID_SIZE, String.valueOf(track.getGridSize()) );
		parent.setAttribute( GRID_COLOR, toStringColor(track.getGridColor()) );
		parent.setAttribute( BORDER_COLOR, toStringColor(track.getBorderColor()) );

		// Writes one description element per language key, with the key in lan, so loading stores
		// each text under the same language.
		Set<String> languages = track.getDescriptions().keySet();
		for (String language : languages) {
			Element descriptionNode = document.createElement( DESCRIPTION_NODE );
			descriptionNode.setAttribute( LANGUAGE, language );
			descriptionNode.setTextContent( track.getDescription(language) );
			parent.appendChild(descriptionNode);
		}

		// The border, start position and check line containers are appended even when their arrays
		// are null, so these elements are always present, possibly empty.
		Element outerBorderNode = document.createElement( OUTER_BORDER_NODE );
		appendPoints( track.getOuterPoints(), document, outerBorderNode );
		parent.appendChild(outerBorderNode);

		Element innerBorderNode = document.createElement( INNER_BORDER_NODE );
		appendPoints( track.getInnerPoints(), document, innerBorderNode );
		parent.appendChild(innerBorderNode);

		Element finishLineNode = document.createElement( FINISH_LINE_NODE );
		finishLineNode.setAttribute( FINISH_LINE_COLOR, toStringColor(track.getFinishLineColor()) );
		appendPoints( track.getFinishLine().getPositions(), document, finishLineNode );
		parent.appendChild(finishLineNode);

		Element startPositionsNode = document.createElement( START_POSITIONS_NODE );
		appendPoints( track.getStartPositions(), document, startPositionsNode );
		parent.appendChild(startPositionsNode);

		Element startVectorNode = document.createElement( START_VECTOR_NODE );
		startVectorNode.setAttribute( START_VECTOR_DELTA_X, String.valueOf(track.getStartVector().getDeltaX()) );
		startVectorNode.setAttribute( START_VECTOR_DELTA_Y, String.valueOf(track.getStartVector().getDeltaY()) );
		parent.appendChild(startVectorNode);

		Element checkLineNode = document.createElement( CHECK_LINES_NODE );
		appendLines( track.getCheckLines(), document, checkLineNode );
		parent.appendChild(checkLineNode);

		Element backgroundNode = document.createElement( BACKGROUND_NODE );
		backgroundNode.setAttribute( BACKGROUND_COLOR, toStringColor(track.getBackgroundColor()) );
		// The image bytes are stored as Base64 text, the form the background branch of
		// parseFormat_1_0 decodes; a null image gives empty text.
		backgroundNode.setTextContent( toStringBytes(track.getBackgroundImageData()) );
		parent.appendChild(backgroundNode);
	}

}
