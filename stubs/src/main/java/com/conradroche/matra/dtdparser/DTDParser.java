/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.dtdparser;

import com.conradroche.matra.decl.AttList;
import com.conradroche.matra.decl.Attribute;
import com.conradroche.matra.decl.DocType;
import com.conradroche.matra.decl.ElementType;
import com.conradroche.matra.exception.DTDException;
import com.conradroche.matra.io.DTDSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the <!ELEMENT> and <!ATTLIST> declarations of a DTD; comments, processing instructions,
 * <!ENTITY> and <!NOTATION> declarations are skipped and parameter entities are not expanded.
 */
public class DTDParser {

	private DocType docType = null;

	private List tokens;

	private int pos;

	public void parse(DTDSource source) throws DTDException {
		String text = source.read().getText();
		DocType result = new DocType();
		Map attLists = new HashMap();
		int ptr = 0;
		while ((ptr = text.indexOf('<', ptr)) >= 0) {
			if (text.startsWith("<!--", ptr)) {
				ptr = skipTo(text, ptr, "-->");
			} else if (text.startsWith("<?", ptr)) {
				ptr = skipTo(text, ptr, "?>");
			} else {
				int end = declarationEnd(text, ptr);
				tokenize(text.substring(ptr + 1, end));
				String keyword = next();
				if ("!ELEMENT".equals(keyword)) {
					result.addElement(parseElement());
				} else if ("!ATTLIST".equals(keyword)) {
					String element = next();
					AttList list = (AttList) attLists.get(element);
					if (list == null) {
						list = new AttList();
						attLists.put(element, list);
					}
					while (pos < tokens.size()) {
						list.getAttribs().addElement(parseAttribute());
					}
				}
				ptr = end + 1;
			}
		}
		for (Object name : attLists.keySet()) {
			ElementType element = (ElementType) result.getElementList().get(name);
			if (element == null) {
				throw new DTDException("ATTLIST for undeclared element " + name);
			}
			element.setAttList((AttList) attLists.get(name));
		}
		docType = result;
	}

	public DocType getDocType() throws DTDException {
		if (docType == null) {
			throw new DTDException("No DTD has been parsed");
		}
		return docType;
	}

	private ElementType parseElement() throws DTDException {
		String name = next();
		String spec = next();
		ElementType element = new ElementType(name, "EMPTY".equals(spec));
		if ("(".equals(spec)) {
			pos--;
			List children = parseGroup();
			for (int ii = 0; ii < children.size(); ii += 2) {
				element.addChild((String) children.get(ii), (String) children.get(ii + 1));
			}
		} else if (!"EMPTY".equals(spec) && !"ANY".equals(spec)) {
			throw new DTDException("Bad content model for element " + name + ": " + spec);
		}
		return element;
	}

	/** A group "( ... )" with its occurrence: child name and occurrence, in pairs. */
	private List parseGroup() throws DTDException {
		expect("(");
		List items = new ArrayList();
		boolean choice = false;
		String token;
		while (!")".equals(token = next())) {
			if ("|".equals(token)) {
				choice = true;
			} else if (!",".equals(token)) {
				List group;
				if ("(".equals(token)) {
					pos--;
					group = parseGroup();
				} else {
					group = new ArrayList();
					group.add(token);
					group.add(occurrence());
				}
				items.addAll(group);
			}
		}
		String occurs = combine(occurrence(), choice ? "?" : "");
		for (int ii = 1; ii < items.size(); ii += 2) {
			items.set(ii, combine((String) items.get(ii), occurs));
		}
		return items;
	}

	private String occurrence() {
		if (pos < tokens.size()) {
			String token = (String) tokens.get(pos);
			if ("?".equals(token) || "*".equals(token) || "+".equals(token)) {
				pos++;
				return token;
			}
		}
		return "";
	}

	private static String combine(String inner, String outer) {
		if (inner.length() == 0 || inner.equals(outer)) {
			return outer;
		}
		return outer.length() == 0 ? inner : "*";
	}

	private Attribute parseAttribute() throws DTDException {
		String name = next();
		String dataType = next();
		int attType = Attribute.TYPE_OTHER;
		String[] values = null;
		if ("NOTATION".equals(dataType) || "(".equals(dataType)) {
			attType = "(".equals(dataType) ? Attribute.TYPE_ENUMERATION : Attribute.TYPE_NOTATION;
			dataType = "(".equals(dataType) ? "ENUMERATION" : dataType;
			if (attType == Attribute.TYPE_ENUMERATION) {
				pos--;
			}
			List items = parseGroup();
			values = new String[items.size() / 2];
			for (int ii = 0; ii < values.length; ii++) {
				values[ii] = (String) items.get(ii * 2);
			}
		}
		String optionality = next();
		String defaultValue = null;
		if (!optionality.startsWith("#")) {
			defaultValue = unquote(optionality);
			optionality = "";
		} else if ("#FIXED".equals(optionality)) {
			defaultValue = unquote(next());
		}
		return new Attribute(name, attType, dataType, values, optionality, defaultValue);
	}

	private String next() throws DTDException {
		if (pos >= tokens.size()) {
			throw new DTDException("Unexpected end of declaration");
		}
		return (String) tokens.get(pos++);
	}

	private void expect(String token) throws DTDException {
		String found = next();
		if (!token.equals(found)) {
			throw new DTDException("Expected " + token + " but found " + found);
		}
	}

	private static String unquote(String token) {
		return token.length() >= 2 && (token.charAt(0) == '"' || token.charAt(0) == '\'') ? token.substring(1, token.length() - 1) : token;
	}

	/** Names, quoted strings (quotes kept) and the characters ( ) | , ? * + as tokens. */
	private void tokenize(String body) {
		tokens = new ArrayList();
		pos = 0;
		int ii = 0;
		while (ii < body.length()) {
			char c = body.charAt(ii);
			if (Character.isWhitespace(c)) {
				ii++;
			} else if ("()|,?*+".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				ii++;
			} else if (c == '"' || c == '\'') {
				int end = body.indexOf(c, ii + 1);
				end = end < 0 ? body.length() - 1 : end;
				tokens.add(body.substring(ii, end + 1));
				ii = end + 1;
			} else {
				int start = ii;
				while (ii < body.length() && !Character.isWhitespace(body.charAt(ii)) && "()|,?*+\"'".indexOf(body.charAt(ii)) < 0) {
					ii++;
				}
				tokens.add(body.substring(start, ii));
			}
		}
	}

	private static int skipTo(String text, int ptr, String end) throws DTDException {
		int found = text.indexOf(end, ptr);
		if (found < 0) {
			throw new DTDException("Unterminated " + text.substring(ptr, Math.min(ptr + 4, text.length())));
		}
		return found + end.length();
	}

	/** The '>' that ends the declaration at ptr, outside quoted strings. */
	private static int declarationEnd(String text, int ptr) throws DTDException {
		char quote = 0;
		for (int ii = ptr + 1; ii < text.length(); ii++) {
			char c = text.charAt(ii);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return ii;
			}
		}
		throw new DTDException("Unterminated declaration");
	}
}
