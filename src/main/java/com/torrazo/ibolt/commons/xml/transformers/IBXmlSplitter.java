package com.torrazo.ibolt.commons.xml.transformers;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBFilesUtils;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBSaxUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class splits XML file into set of XML files<br>
 * Formatting and indentation can be lost on output
 *
 */
public class IBXmlSplitter {

	private static IBLog sLog = IBLogger.getLog(IBXmlSplitter.class);

	/**
	 * Splits XML file into set of XML files<br>
	 * Formatting and indentation can be lost on output
	 *
	 * @param file
	 *            source XML file
	 * @param level
	 *            which hierarchy level of XML tree should be splitted<br>
	 *            nesting level should start from 1<br>
	 *            level 1 mean root element of source XML<br>
	 *            level 2 mean direct sub-elements of root<br>
	 *            ...
	 * @param elementsCount
	 *            how many subtrees should be written to each produced document
	 * @param destDirPath
	 *            directory where produced files are written
	 * @param destFilePrefix
	 *            prefix of produced file names; source file name is used if empty
	 * @param encoding
	 *            encoding of output XML documents
	 * @throws IBRTException
	 *             is thrown in case of invalid parameters or a missing source file
	 * @return number of produced XML files
	 */
	public static int split(final String file, final int level, final int elementsCount,
			final String destDirPath, final String destFilePrefix, final String encoding) throws IBRTException {

		// check params
		if (IBUtils.isEmpty(file))
			throw new IBRTException(-2, "String file");
		if (IBUtils.isEmpty(destDirPath))
			throw new IBRTException(-2, "String destDirPath");
		if (level < 1)
			throw new IBRTException(-1, "level<1");
		if (elementsCount < 1)
			throw new IBRTException(-1, "elementsCount<1");
		if (!IBFilesUtils.fileExists(file))
			throw new IBRTException(-6, file);

		// create output dir
		final File destDir = new File(destDirPath);
		// The result is not checked, so a directory that cannot be created only shows up when the
		// first part is written.
		destDir.mkdirs();

		String fPrefixLocal = destFilePrefix;
		// An empty prefix falls back to the source file name without its extension.
		if (IBUtils.isEmpty(fPrefixLocal))
			fPrefixLocal = IBFilesUtils.getFileNameNoExtension(file);

		// All counters live in this handler, so each call to split uses a fresh instance.
		final CustomContentHandler h = new CustomContentHandler(level, elementsCount, destDirPath, fPrefixLocal, encoding);
		// do split
		IBSaxUtils.parseXmlSource(h, new InputSource(file), "$NONE$", null);

		// return parts count
		return h.getPartsCount();
	}

	/**
	 * ContentHandler for SAX parser
	 */
	private static class CustomContentHandler extends DefaultHandler {

		private final int mLevel;
		private final int mElementsCount;
		private final String mDestDirPath;
		private final String mDestFilePrefix;
		private SaxEventsRecorder mEventsRecorder = new SaxEventsRecorder();
		private int mLevelCounter = 0;
		private int mElCounter = 0;
		private int mPartsCounter = 0;
		private boolean mPropagateEvents = false;
		private boolean mRecordOn = true;
		private ContentHandler mHandler = null;
		private final String[][] mXmlOutputProps;

		CustomContentHandler(final int level, final int elementsCount,
				final String destDirPath, final String destFilePrefix, final String encoding) {
			mLevel = level;
			mElementsCount = elementsCount;
			mDestDirPath = destDirPath;
			mDestFilePrefix = destFilePrefix;
			mXmlOutputProps = new String[][] {
					{ "method", "xml" },
					{ "indent", "yes" },
					{ "omit-xml-declaration", "no" },
					{ "encoding", (IBUtils.isEmpty(encoding)) ? "UTF-8" : encoding }
			};
		}

		/**
		 * Return number of produced parts
		 *
		 * @return number of produced parts
		 */
		public int getPartsCount() {
			// Counts only opened files. If the tree never goes deeper than the split level, this
			// is 0 and no file is written.
			return mPartsCounter;
		}

		/**
		 * Returns true when the current depth is below the split level. The first such event opens
		 * a new output file, starts its document and replays the recorded ancestors before the
		 * subtree itself is written.
		 */
		private boolean propagateEvents() throws SAXException {
			boolean ret = false;
			if (mLevelCounter > mLevel) {
				// events go to handler
				if (mHandler == null) {
					// create handler
					mHandler = IBSaxUtils.getSerializerHandler(IBFilesUtils.concatPath(mDestDirPath,
							mDestFilePrefix + IBFilesUtils.getPostfix(mPartsCounter++, Integer.MAX_VALUE)),
							mXmlOutputProps);
					mHandler.startDocument();
					// play recorded
					mEventsRecorder.playEvents(mHandler);
					if (sLog.isDebugEnabled())
						sLog.debug("mHandler.startDocument()");
				}
				// Once the first subtree starts, recording of text and other non-element events
				// stops for good, so text between subtrees at the split level is neither written nor
				// recorded. Elements are still recorded and dropped again when they end, so the
				// recorder keeps the ancestors of the current subtree.
				mRecordOn = false;
				ret = true;
			}
			return ret;
		}

		/**
		 * Errors while closing are swallowed, and the handler is always cleared so the next
		 * subtree opens a fresh file.
		 */
		private void closeHandler() {
			if (mHandler != null) {
				try {
					IBSaxUtils.closeSerializerHandler(mHandler);
				} catch (final Exception ex) {
					// ignored
				}
				mHandler = null;
			}
		}

		// Interface org.xml.sax.ContentHandler Begin
		@Override
		public void setDocumentLocator(final Locator locator) {/* not implemented */
		}

		@Override
		public void startDocument() throws SAXException {/* not implemented */
		}

		@Override
		public void endDocument() throws SAXException {/* not implemented */
		}

		@Override
		public void startElement(final String namespaceURI, final String localName,
				final String qName, final Attributes atts) throws SAXException {
			// Depth of the element just opened; the root is 1. Everything deeper than mLevel is
			// copied into the current part, and elements at or above it are recorded so each part
			// gets its enclosing ancestors.
			mLevelCounter++;
			mPropagateEvents = propagateEvents();
			if (sLog.isDebugEnabled()) {
				sLog.debug("<" + qName + ">");
				sLog.debug("mLevelCounter:" + mLevelCounter);
			}
			if (mPropagateEvents)
				mHandler.startElement(namespaceURI, localName, qName, atts);
			else
				mEventsRecorder.record(new SaxElementEvent(namespaceURI, localName, qName, atts));
		}

		@Override
		public void endElement(final String namespaceURI, final String localName,
				final String qName) throws SAXException {
			// should be called before mLevelCounter--
			if (mPropagateEvents)
				mHandler.endElement(namespaceURI, localName, qName);

			mLevelCounter--;
			// Depth back at the split level means one whole subtree was written. After
			// elementsCount subtrees, for example three with elementsCount 3, the recorded
			// ancestors are closed in reverse, the document ends and the next subtree opens a new
			// file.
			if (mLevelCounter == mLevel) {
				mElCounter++;
				if (mElCounter >= mElementsCount) {
					if (sLog.isDebugEnabled())
						sLog.debug("mHandler.endDocument()***");

					// Recording has stopped by now, so the recorder holds exactly the ancestors
					// that playEvents replayed, and closing them here keeps each part well formed.
					mEventsRecorder.closeEvents(mHandler);
					mHandler.endDocument();
					closeHandler();
					mElCounter = 0;
				}
			}
			// Leaving the split level ends a partly filled part. For example, seven subtrees with
			// elementsCount 3 give parts of 3, 3 and 1.
			if (mLevelCounter < mLevel) {
				// close tree if not already closed
				if (mHandler != null) {
					if (sLog.isDebugEnabled())
						sLog.debug("mHandler.endDocument()");

					mEventsRecorder.closeEvents(mHandler);
					mHandler.endDocument();
					closeHandler();
					mElCounter = 0;
				}
				// the ended element is no longer an ancestor of what follows
				mEventsRecorder.removeLast();
			}

			// should be called after mLevelCounter--
			mPropagateEvents = propagateEvents();
			if (sLog.isDebugEnabled()) {
				sLog.debug("</" + qName + ">");
				sLog.debug("mLevelCounter:" + mLevelCounter);
			}
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
			if (sLog.isDebugEnabled())
				sLog.debug("charachters:" + new String(ch, start, length));
			if (mPropagateEvents)
				mHandler.characters(ch, start, length);
			else if (mRecordOn)
				mEventsRecorder.record(new SaxCharsEvent(ch, start, length));
		}

		@Override
		public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
			if (mPropagateEvents)
				mHandler.startPrefixMapping(prefix, uri);
			else if (mRecordOn)
				mEventsRecorder.record(new SaxPrefixMappingEvent(prefix, uri));
		}

		@Override
		public void endPrefixMapping(final String prefix) throws SAXException {
			if (mPropagateEvents)
				mHandler.endPrefixMapping(prefix);
			// not recorded
		}

		@Override
		public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {
			if (mPropagateEvents)
				mHandler.ignorableWhitespace(ch, start, length);
			else if (mRecordOn)
				mEventsRecorder.record(new SaxIgnorableWhitespaceEvent(ch, start, length));
		}

		@Override
		public void processingInstruction(final String target, final String data) throws SAXException {
			if (mPropagateEvents)
				mHandler.processingInstruction(target, data);
			else if (mRecordOn)
				mEventsRecorder.record(new SaxProcessingInstructionEvent(target, data));
		}

		@Override
		public void skippedEntity(final String name) throws SAXException {
			if (mPropagateEvents)
				mHandler.skippedEntity(name);
			else if (mRecordOn)
				mEventsRecorder.record(new SaxSkippedEntityEvent(name));
		}
		// Interface org.xml.sax.ContentHandler End
	}

	/**
	 * This class records all SAX events received before callback mode switched off<br>
	 * This allows keep partial information about XML subtree
	 *
	 */
	private static class SaxEventsRecorder {
		/**
		 * Holds the ancestor path of the current subtree in document order; close pops it in
		 * reverse.
		 */
		private List mEvents = new ArrayList();

		/**
		 * Records SAX event
		 *
		 * @param event
		 */
		void record(final SaxEvent event) {
			mEvents.add(event);
		}

		/**
		 * Replays all events to specified handler
		 *
		 * @param handler
		 * @throws SAXException
		 */
		void playEvents(final ContentHandler handler) throws SAXException {
			for (int i = 0, n = mEvents.size(); i < n; i++) {
				final SaxEvent event = (SaxEvent) mEvents.get(i);
				event.play(handler);
			}
		}

		/**
		 * Drops the last recorded element with the events recorded after it
		 */
		void removeLast() {
			while (!mEvents.isEmpty() && !(mEvents.remove(mEvents.size() - 1) instanceof SaxElementEvent)) {
				// drop events down to the element
			}
		}

		/**
		 * Emits corresponding close events to specified handler<br>
		 * in reverse order
		 *
		 * @param handler
		 * @throws SAXException
		 */
		void closeEvents(final ContentHandler handler) throws SAXException {
			// Walks backwards so end tags come innermost first. Text, whitespace and instruction
			// events close to nothing.
			for (int i = mEvents.size(), n = 0; i > n; i--) {
				final SaxEvent event = (SaxEvent) mEvents.get(i - 1);
				event.close(handler);
			}
		}
	}

	/**
	 * Base class for all SAX events
	 *
	 */
	private abstract static class SaxEvent {
		abstract void play(ContentHandler handler) throws SAXException;

		abstract void close(ContentHandler handler) throws SAXException;
	}

	private static class SaxElementEvent extends SaxEvent {

		// initialized by ctor
		private final String mNamespaceURI;
		private final String mLocalName;
		private final String mQName;
		private final Attributes mAtts;

		SaxElementEvent(final String namespaceURI, final String localName,
				final String qName, final Attributes atts) {
			mNamespaceURI = namespaceURI;
			mLocalName = localName;
			mQName = qName;
			// The parser may reuse its Attributes object after the callback returns, so the copy
			// keeps the values for later replay.
			mAtts = new AttributesImpl(atts);
		}

		void play(final ContentHandler handler) throws SAXException {
			handler.startElement(mNamespaceURI, mLocalName, mQName, mAtts);
		}

		void close(final ContentHandler handler) throws SAXException {
			handler.endElement(mNamespaceURI, mLocalName, mQName);
		}
	}

	private static class SaxCharsEvent extends SaxEvent {

		// initialized by ctor
		private final char[] mCh;
		private final int mStart;
		private final int mLength;

		SaxCharsEvent(final char[] ch, final int start, final int length) {
			// The parser may reuse its buffer, so only the given range is copied and the replay
			// starts at offset 0.
			mCh = new char[length];
			System.arraycopy(ch, start, mCh, 0, length);
			mStart = 0;
			mLength = length;
		}

		void play(final ContentHandler handler) throws SAXException {
			handler.characters(mCh, mStart, mLength);
		}

		void close(final ContentHandler handler) throws SAXException {
			// do nothing here
		}
	}

	private static class SaxPrefixMappingEvent extends SaxEvent {

		// initialized by ctor
		private final String mPrefix;
		private final String mUri;

		SaxPrefixMappingEvent(final String prefix, final String uri) {
			mPrefix = prefix;
			mUri = uri;
		}

		void play(final ContentHandler handler) throws SAXException {
			handler.startPrefixMapping(mPrefix, mUri);
		}

		void close(final ContentHandler handler) throws SAXException {
			handler.endPrefixMapping(mPrefix);
		}
	}

	private static class SaxIgnorableWhitespaceEvent extends SaxEvent {
		// initialized by ctor
		private final char[] mCh;
		private final int mStart;
		private final int mLength;

		SaxIgnorableWhitespaceEvent(final char[] ch, final int start, final int length) {
			// Same copying rule as SaxCharsEvent, because the buffer is replayed after the
			// callback has returned.
			mCh = new char[length];
			System.arraycopy(ch, start, mCh, 0, length);
			mStart = 0;
			mLength = length;
		}

		void play(final ContentHandler handler) throws SAXException {
			handler.ignorableWhitespace(mCh, mStart, mLength);
		}

		void close(final ContentHandler handler) throws SAXException {
			// do nothing here
		}
	}

	private static class SaxProcessingInstructionEvent extends SaxEvent {
		// initialized by ctor
		private final String mTarget;
		private final String mData;

		SaxProcessingInstructionEvent(final String target, final String data) {
			mTarget = target;
			mData = data;
		}

		void play(final ContentHandler handler) throws SAXException {
			handler.processingInstruction(mTarget, mData);
		}

		void close(final ContentHandler handler) throws SAXException {
			// do nothing here
		}
	}

	private static class SaxSkippedEntityEvent extends SaxEvent {

		// initialized by ctor
		private final String mName;

		SaxSkippedEntityEvent(final String name) {
			mName = name;
		}

		void play(final ContentHandler handler) throws SAXException {
			handler.skippedEntity(mName);
		}

		void close(final ContentHandler handler) throws SAXException {
			// do nothing here
		}
	}
}
