package jaltenix.css.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streams the row elements of an XML document, each read into an {@link XMLRecord}: child elements
 * holding text become its values, child elements holding elements become its child records. An
 * optional start test keeps rows out until it has matched an element, and an optional stop test
 * ends the stream at the first element it matches after that. The rows are read lazily; the input is
 * closed when the stream ends.
 */
public class XMLStreamer {

    private final String mRowElementName;
    private ReaderCondition mCanStart;
    private ReaderCondition mCanStop;

    /**
     * @param pRowElementName local name of the row elements
     */
    public XMLStreamer(String pRowElementName) {
        mRowElementName = pRowElementName;
    }

    public XMLStreamer withCanStart(ReaderCondition pCanStart) {
        mCanStart = pCanStart;
        return this;
    }

    public XMLStreamer withCanStop(ReaderCondition pCanStop) {
        mCanStop = pCanStop;
        return this;
    }

    public <T> Stream<T> processXmlStream(InputStream pInput, RowMapper<T> pMapper) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader reader = factory.createXMLStreamReader(pInput);
        RowIterator rows = new RowIterator(reader, pInput);
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(rows, Spliterator.ORDERED), false)
                            .map(pMapper::map)
                            .onClose(rows::close);
    }

    /**
     * Tests the reader positioned on a start element.
     */
    @FunctionalInterface
    public interface ReaderCondition {
        boolean test(XMLStreamReader pReader) throws XMLStreamException;
    }

    /**
     * Maps a row to the stream's element.
     */
    @FunctionalInterface
    public interface RowMapper<T> {
        T map(XMLRecord pRow);
    }

    /**
     * One row: values by element name, in document order, plus child records by element name.
     */
    public static class XMLRecord extends LinkedHashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        private final Map<String, List<XMLRecord>> mChildren = new LinkedHashMap<>();

        @Override
        public String get(Object pName) {
            return (String) super.get(pName);
        }

        public Map<String, List<XMLRecord>> getChildren() {
            return mChildren;
        }
    }

    private class RowIterator implements Iterator<XMLRecord> {

        private final XMLStreamReader mReader;
        private final InputStream mInput;
        private boolean mStarted = mCanStart == null;
        private boolean mDone;
        private XMLRecord mNext;

        RowIterator(XMLStreamReader pReader, InputStream pInput) {
            mReader = pReader;
            mInput = pInput;
        }

        @Override
        public boolean hasNext() {
            if (mNext == null && !mDone) {
                try {
                    mNext = readNextRow();
                } catch (XMLStreamException e) {
                    close();
                    throw new IllegalStateException("Failed reading XML rows of " + mRowElementName, e);
                }
                if (mNext == null) {
                    close();
                }
            }
            return mNext != null;
        }

        @Override
        public XMLRecord next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            XMLRecord row = mNext;
            mNext = null;
            return row;
        }

        private XMLRecord readNextRow() throws XMLStreamException {
            while (mReader.hasNext()) {
                if (mReader.next() != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                if (!mStarted) {
                    mStarted = mCanStart.test(mReader);
                } else if (mCanStop != null && mCanStop.test(mReader)) {
                    return null;
                } else if (mRowElementName.equals(mReader.getLocalName())) {
                    return readElement();
                }
            }
            return null;
        }

        /**
         * Reads the element the reader is on, up to its end element.
         */
        private XMLRecord readElement() throws XMLStreamException {
            XMLRecord record = new XMLRecord();
            while (mReader.hasNext()) {
                int event = mReader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    readInto(record);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            return record;
        }

        /**
         * Reads the element the reader is on into the record as one of its values or child records.
         */
        private void readInto(XMLRecord pRecord) throws XMLStreamException {
            String name = mReader.getLocalName();
            StringBuilder text = new StringBuilder();
            XMLRecord child = null;
            while (mReader.hasNext()) {
                int event = mReader.next();
                if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                    text.append(mReader.getText());
                } else if (event == XMLStreamConstants.START_ELEMENT) {
                    child = child == null ? new XMLRecord() : child;
                    readInto(child);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            if (child == null) {
                pRecord.put(name, text.toString());
            } else {
                pRecord.getChildren().computeIfAbsent(name, k -> new ArrayList<>()).add(child);
            }
        }

        void close() {
            mDone = true;
            try {
                mReader.close();
                mInput.close();
            } catch (XMLStreamException | IOException e) {
                // nothing more is read from it
            }
        }
    }
}
