/*
 * Lucene filter that keeps only documents whose untokenized scope field equals the given scope.
 * bits marks each matching document number in a bitset sized to the reader's maxDoc. Documents
 * with no scope field never get a bit, so they are excluded.
 */
package cn.rensaza.plugin.search.lucene;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.search.Filter;

public class HTMLFilter extends Filter {
    private static final long serialVersionUID = 2006010101010102230L;

	String scope = null;

	public HTMLFilter(String scope) {
		this.scope = scope;
	}
	
	/**
	 * 只保留scope与当前范围一致的文档
	 */
	public BitSet bits(IndexReader reader) throws IOException {
		BitSet bits = new BitSet(reader.maxDoc());
	
		Term scopeTerm = new Term("scope", scope);
		TermDocs termDocs = reader.termDocs(scopeTerm);
		if(termDocs == null){
			return bits;
		}
		try {
			while (termDocs.next()) {
				bits.set(termDocs.doc());
			}
		} finally {
			termDocs.close();
		}
		return bits;
	}
}
