/*
 * Converts header text to encoded words and back. encode first tries the whole value as one word
 * through encodeWord; if that is too long for the room left after the header name, it grows a run
 * of characters until its encoded form reaches the limit and emits the longest run that fits.
 * getDecodedValue trims the text, gathers word start positions, end positions and word texts with
 * three scanners, and passes them to joinDecodedParts, which has splitEncodedWords lay out the
 * plain runs with null slots and then fills each slot with a decoded word. decode handles one word
 * and throws where the other decoding path falls back to the raw text.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class RFC2047Encoder {

	/**
	 * Markers picked by index: 4 opens a word and 0 closes it in every scanner, 6 follows the
	 * charset in encodeWord, 5 replaces underscores before QuotedPrintable decoding, 2 and 3 are
	 * charset names compared ignoring case, and 1 is the exception message.
	 */
	private static String[] delimiters = {
			"".intern(), 
			"".intern(), 
			"".intern(), 
			"".intern(),
			"".intern(), 
			"".intern(), 
			"".intern() 
		};

	/**
	 * Throws when the name leaves no room, or when one character alone encodes to the limit.
	 * Example: nameLength 20 gives validValueLength 55, so every emitted word is shorter than 55
	 * characters.
	 */
	public static String encode(String data, String charset, int nameLength) throws UnsupportedEncodingException {
		// 75 is the longest encoded value a header line may take
		if (nameLength >= 75)
			throw new UnsupportedEncodingException (delimiters[1]);

		String initialEncodedValue = RFC2047Encoder.encodeWord(data, charset);
		int validValueLength = 75 - nameLength;
		// For these two charsets encodeWord returns the text unchanged, and the pieces are joined
		// with no space.
		boolean isUTF8Charset = charset.equalsIgnoreCase(delimiters[2]) || charset.equalsIgnoreCase(delimiters[3]);

		// Strict less-than: a word exactly validValueLength long still goes through the split
		// loop.
		if (initialEncodedValue.length() < validValueLength)
			return (initialEncodedValue);

		StringBuffer encodedValue = new StringBuffer();
		char[] chars = data.toCharArray();
		int i = 0;

		outer:
		while (i < chars.length) {
			// l is the run length from i. Each pass re-encodes the whole run, so the work grows
			// with the square of the run length.
			int l = 1;
			while (l <= chars.length - i) {
				String s = RFC2047Encoder.encodeWord(new String(chars, i, l), charset);
				// Length l just reached the limit, so l-1 is the longest run that fits. If l-1 is
				// zero, i could never advance, so the method throws instead of looping forever.
				if (s.length() >= validValueLength) {
					l--;
					if (l == 0)
						throw new UnsupportedEncodingException (delimiters[1]);
					encodedValue.append(RFC2047Encoder.encodeWord( new String(chars, i, l), charset));
					i += l;
					// Pieces in the other charsets are separated by a single space.
					if (!isUTF8Charset)
						encodedValue.append(" ");
					// Back to the outer loop, which restarts with l = 1 at the new i.
					break;
				} else if (i + l >= chars.length) {
					// the rest of the data forms the last encoded word
					encodedValue.append(RFC2047Encoder.encodeWord( new String(chars, i, chars.length - i), charset));
					break outer;
				}
				l++;
			}
		}
		return encodedValue.toString();
	}

	/**
	 * A null charset and the charsets in delimiters[2] and delimiters[3] return data as is. Any
	 * other charset gets the bytes Base64-encoded and wrapped in markers 4 and 6 around the
	 * charset name, then marker 0. getBytes throws UnsupportedEncodingException for an unknown
	 * charset, which reaches encode's caller.
	 */
	private static String encodeWord(String data, String charset) throws UnsupportedEncodingException {
		StringBuffer encodedWord = new StringBuffer();
		if (charset == null) {
			encodedWord.append(data);
			return encodedWord.toString();
		}
		
		if (charset.equalsIgnoreCase(RFC2047Encoder.delimiters[3])) {
			encodedWord.append(data);
			return encodedWord.toString();
		}
		boolean UTF8 = charset.equalsIgnoreCase(RFC2047Encoder.delimiters[2]);
		if (!UTF8) {
			Base64 base64 = new Base64();
			encodedWord.append(RFC2047Encoder.delimiters[4]);
			encodedWord.append(charset);
			encodedWord.append(RFC2047Encoder.delimiters[6]);
			char[] encoded = base64.encode(data.getBytes(charset));
			encodedWord.append(new String(encoded));
			encodedWord.append(RFC2047Encoder.delimiters[0]);
		} else
			encodedWord.append(data);
		
		return encodedWord.toString();
	}

	/**
	 * Quotes become spaces and the text is trimmed. The method then pairs each opening marker with
	 * the next closing one and gathers the gaps before the first word, between neighbours and
	 * after the last. With no words found, nothing is gathered and the result is false.
	 */
	public static boolean ContainsCharsOutsideRFC2047Limits(String s) {
		String newString = s.replace('"', ' ');
		int start = 0;
		int end = 0;
		newString = newString.trim();
		Vector startPos = new Vector();
		Vector endPos = new Vector();
		do {
			start = newString.indexOf(delimiters[4], end);
			// The end search starts two past start so the closing marker cannot overlap the
			// opening one.
			end = newString.indexOf(delimiters[0], start + 2);
			if (start != -1 && end != -1) {
				startPos.add(new Integer(start));
				endPos.add(new Integer(end));
			}
		} while (start != -1 && end != -1);
		StringBuffer leftoverContents = new StringBuffer();
		int size = startPos.size();
		if (size > 0) {
			int firstStart = Integer.parseInt(startPos.elementAt(0).toString());
			int from = 0;
			// Gaps no longer than one position are ignored, so a lone separator between words does
			// not count.
			if (firstStart - from > 1)
				leftoverContents.append(newString.substring(from, firstStart));
			for (int i = 0; i < endPos.size() - 1; i++) {
				end = Integer.parseInt(endPos.elementAt(i).toString());
				start = Integer.parseInt(startPos.elementAt(i + 1).toString());
				if (start - end > 1)
					leftoverContents.append(newString.substring(end, start));
			}

			int last = Integer.parseInt(endPos.lastElement().toString());
			if (newString.length() - 1 - last > 1)
				leftoverContents.append(newString.substring(last, newString.length() - 1));
		}
		// Leftovers that are only whitespace give false.
		size = leftoverContents.toString().trim().length();

		return size != 0;
	} 

	/**
	 * Plain characters build up in ws. At each position listed in wordStarts, the run so far and
	 * then a null slot for joinDecodedParts are pushed, and i jumps two past the word's closing
	 * marker.
	 */
	private static Vector splitEncodedWords(String data, Vector wordStarts) {
		String ws = "";
		Vector res = new Vector();
		boolean showNonEncodedPart = ContainsCharsOutsideRFC2047Limits(data);
		boolean atWordStart = false;
		for (int i = 0; i < data.length(); i++) {
			atWordStart = (wordStarts.indexOf(new Integer(i)) != -1);
			if (!atWordStart) { 
				ws += data.charAt(i);
			} else {
				res.add(ws);
				res.add(null); 
				ws = "";
				int from = data.indexOf("", data.indexOf("", i + 2) + 1) + 1;
				i = data.indexOf(delimiters[0], from) + 2;
				// When plain content exists outside words, the character at the jump target starts
				// the next run, because the loop's increment moves past it; otherwise that
				// character, such as a space between adjacent words, is dropped.
				if (showNonEncodedPart && i < data.length())
					ws = Character.toString(data.charAt(i));
			}
		}
		// A final run that itself looks like an encoded word is not kept.
		if (!isEncodedWord(ws))
			res.add(ws);
		return res;
	}

	/**
	 * True when w begins with the opening marker, ends with the closing one, and two further
	 * separator searches after position 2 both succeed.
	 */
	private static boolean isEncodedWord(String w) {

		if (w.startsWith(delimiters[4]) && w.endsWith(delimiters[0])) {
			int middlePart = w.indexOf("", 2);
			if (middlePart > -1) {
				middlePart = w.indexOf("", middlePart + 1);
				if (middlePart > -1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Unequal start and end counts return the fragment unchanged. Otherwise each word is trimmed,
	 * decoded and put in the first null slot. A word that finds no free slot is held, and only the
	 * last such word is appended after the loop.
	 */
	private static String joinDecodedParts(Vector wordStarts, Vector wordEnds, Vector encodedWords, String encodedFragment) {
		StringBuffer ws = new StringBuffer();
		Vector decodedParts = null;
		boolean skipWord = false;
		if (wordStarts.size() != wordEnds.size()) {
			decodedParts = new Vector();
			decodedParts.add(encodedFragment);
		} else {
			decodedParts = splitEncodedWords(encodedFragment, wordStarts);
			String decodedWord = null;
			for (int i = 0; i < wordStarts.size(); i++) {
				String encodedWord = trimEncodedWord(encodedWords.elementAt(i).toString());
				decodedWord = decodeEncodedWord(encodedWord);
				skipWord = false;
				// the decoded word takes the first free slot left by splitEncodedWords
				for (int j = 0; j < decodedParts.size(); j++) {
					String receivedPart = (String) decodedParts.elementAt(j);
					if (receivedPart != null)
						continue;
					skipWord = true;
					decodedParts.setElementAt(decodedWord, j); 
					break;
				}
				if (skipWord == true)
					decodedWord = null;
			}

			if (decodedWord != null)
				decodedParts.add(decodedWord);
		}
		for (int i = 0; i < decodedParts.size(); i++)
			ws.append(decodedParts.elementAt(i).toString());
		return ws.toString();
	}

	/**
	 * Undecodable words stay as raw text through decodeEncodedWord. Trimming first makes the
	 * scanners' positions match the string splitEncodedWords walks.
	 */
	public static String getDecodedValue(String rfc2047EncodedText) {
		rfc2047EncodedText = rfc2047EncodedText.trim();
		return joinDecodedParts(RFC2047Encoder.findEncodedWordStarts(rfc2047EncodedText), RFC2047Encoder.findEncodedWordOffsets(rfc2047EncodedText), RFC2047Encoder.findEncodedWords(rfc2047EncodedText),
				rfc2047EncodedText);
	}

	/**
	 * Each match runs from an opening marker through its closing marker plus two characters. The
	 * search resumes after it and stops once either marker is missing.
	 */
	private static Vector findEncodedWords(String encodedString) {

		Vector foundedWords = new Vector();
		int wordStart = 0, wordEndPos = 0;
		do {
			wordStart = encodedString.indexOf(delimiters[4], wordEndPos);
			int charsetPos = encodedString.indexOf("", wordStart + 2);
			int encodingTypePos = encodedString.indexOf("", charsetPos + 1);
			wordEndPos = encodedString.indexOf(delimiters[0], encodingTypePos + 1);
			if (wordEndPos == -1)
				break;
			if (wordStart == -1)
				break;
			foundedWords.add(encodedString.substring(wordStart, wordEndPos + 2));
			wordEndPos += 2;
		} while (true);
		return foundedWords;
	}

	/**
	 * Each pass searches a shorter suffix, and totalOffset maps hits back to the full string.
	 * Example: a closing marker at 10, then one at 5 in the suffix cut at 12, gives offsets 10 and
	 * 17.
	 */
	private static Vector findEncodedWordOffsets(String encodedString) {
		Vector foundedWordsOffsets = new Vector();
		int wordEndPos = 0;
		int totalOffset = 0;

		do {
			int wordStart = encodedString.indexOf(delimiters[4], 0);
			int charsetPos = encodedString.indexOf("", wordStart + 2);
			int encodingTypePos = encodedString.indexOf("", charsetPos + 1);
			wordEndPos = encodedString.indexOf(delimiters[0]);
			Integer startPos = null;
			if (wordEndPos == -1)
				break;
			startPos = new Integer(totalOffset + wordEndPos);
			if (foundedWordsOffsets.indexOf(startPos) == -1 && wordEndPos != -1)
				foundedWordsOffsets.add(startPos);
			wordEndPos += 2;
			if (startPos != null)
				totalOffset += wordEndPos;
			encodedString = encodedString.substring(wordEndPos);
		} while (true);
		return foundedWordsOffsets;
	}

	/**
	 * Same walk as findEncodedWordOffsets, but it records opening markers and stops when either
	 * marker is missing. Example: an opening at 3 with its close at 10, then an opening at 2 in
	 * the suffix cut at 12, gives 3 and 14.
	 */
	private static Vector findEncodedWordStarts(String encodedString) {
		Vector foundedWordsStartPos = new Vector();
		int wordEndPos = 0;
		int totalOffset = 0;

		do {
			int wordStart = encodedString.indexOf(delimiters[4], 0); 
			int charsetPos = encodedString.indexOf("", wordStart + 2);
			int encodingTypePos = encodedString.indexOf("", charsetPos + 1);
			wordEndPos = encodedString.indexOf(delimiters[0]);
			Integer startPos = null;
			if (wordEndPos == -1 || wordStart == -1)
				break;
			startPos = new Integer(totalOffset + wordStart);
			if (foundedWordsStartPos.indexOf(startPos) == -1 && wordEndPos != -1)
				foundedWordsStartPos.add(startPos);
			wordEndPos += 2;
			if (startPos != null)
				totalOffset += wordEndPos;
			encodedString = encodedString.substring(wordEndPos);
		} while (true);
		return foundedWordsStartPos;
	}

	/**
	 * endPos starts two before the end and moves two past each later closing marker until it meets
	 * whitespace. Running off the string keeps the last endPos, and the prefix up to it is
	 * returned.
	 */
	private static String trimEncodedWord(String encodedWord) {

		int startPos = 0;
		int endPos = encodedWord.length() - 2;
		try {
			do {
				char ch = encodedWord.charAt(endPos);
				if (Character.isWhitespace(ch))
					break;
				int crPos = encodedWord.indexOf(delimiters[0], endPos);
				if (crPos == -1)
					break;
				else
					endPos = crPos + 2;
			} while (true);
		} catch (IndexOutOfBoundsException e) {
		}
		return encodedWord.substring(startPos, endPos);
	}

	/**
	 * The charset lies between the first two separators and the encoding name is one character, so
	 * the text starts two past it and runs to the closing marker. For QuotedPrintable, underscores
	 * are replaced before decoding. A missing codec or a failed decode returns the input
	 * unchanged, and an unknown charset falls back to the platform default.
	 */
	private static String decodeEncodedWord(String rfc2047EncodedText) {

		int dotPos = rfc2047EncodedText.indexOf("") + 1;
		int qmPos = rfc2047EncodedText.indexOf("", dotPos);
		int ptPos = qmPos + 1;
		int textPos = ptPos + 2;
		int crPos = rfc2047EncodedText.indexOf(delimiters[0], textPos);
		String charset = rfc2047EncodedText.substring(dotPos, qmPos);
		String encodingType = rfc2047EncodedText.substring(ptPos, textPos - 1);
		String encodedText = rfc2047EncodedText.substring(textPos, crPos);
		Codec encoder = CodecFactory.getCodec(encodingType);
		if (encoder instanceof QuotedPrintable) {
			if (encodedText.indexOf("") != -1) {

				char[] chars = encodedText.toCharArray();
				StringBuffer tmp = new StringBuffer();
				for (int i = 0; i < chars.length; i++) {
					char ch = chars[i];
					if (ch == '_')
						tmp.append(delimiters[5]);
					else
						tmp.append(ch);
				}
				encodedText = tmp.toString();
			}
		}

		byte[] decodedText = null;
		try {
			if (encoder != null)
				decodedText = encoder.decode(encodedText.toCharArray());
		} catch (Exception e2) {
		}
		if (decodedText == null)
			return rfc2047EncodedText;
		try {
			return new String(decodedText, charset);
		} catch (Exception e) {
			return new String(decodedText);
		}
	}

	/**
	 * The word runs from the first opening marker, extended past adjacent closing markers until
	 * whitespace. It is parsed like decodeEncodedWord, but a codec failure (cause kept), a missing
	 * codec (message is the encoding name) or an unknown charset throws
	 * UnsupportedEncodingException.
	 */
	public static String decode(String rfc2047EncodedWord) throws UnsupportedEncodingException {
		int crPos = rfc2047EncodedWord.indexOf(delimiters[4]);
		int crPos2 = rfc2047EncodedWord.indexOf(delimiters[0], crPos) + 2;

		do {
			try {
				if ((Character.isWhitespace(rfc2047EncodedWord.charAt(crPos2))) == true)
					break;
				int tempPos = rfc2047EncodedWord.indexOf(delimiters[0], crPos2);
				if ((tempPos == -1) == true)
					break;
				crPos2 = tempPos + 2;
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		} while (true);
		rfc2047EncodedWord = rfc2047EncodedWord.substring(crPos, crPos2);
		int dotPos = rfc2047EncodedWord.indexOf("") + 1;
		int qmPos = rfc2047EncodedWord.indexOf("", dotPos);
		int ptPos = qmPos + 1;
		int textPos = ptPos + 2;
		int crPos3 = rfc2047EncodedWord.indexOf(delimiters[0], textPos);
		String charset = rfc2047EncodedWord.substring(dotPos, qmPos);
		String encodingType = rfc2047EncodedWord.substring(ptPos, textPos - 1);
		String encodedText = rfc2047EncodedWord.substring(textPos, crPos3);
		Codec encoder = CodecFactory.getCodec(encodingType);
		if (encoder instanceof QuotedPrintable) {
			if (encodedText.indexOf("") != -1) {
				char[] chars = encodedText.toCharArray();
				StringBuffer tmp = new StringBuffer();
				for (int i = 0; i < chars.length; i++) {
					char ch = chars[i];
					if (ch == '_')
						tmp.append(delimiters[5]);
					else
						tmp.append(ch);
				}
				encodedText = tmp.toString();
			}
		}

		byte[] decodedText = null;
		try {
			if (encoder != null)
				decodedText = encoder.decode(encodedText.toCharArray());
		} catch (Exception e2) {
			throw (UnsupportedEncodingException) new UnsupportedEncodingException(e2.toString()).initCause(e2);
		}
		if (decodedText == null)
			throw new UnsupportedEncodingException(encodingType);
		return new String(decodedText, charset);
	}

}
