/*
 * Holds one named block of sequence numbers. setCurrentValue(s) treats s as taken and allows s+1
 * through s+99, and getCurrentValue advances and returns the next value. It returns 0 once the
 * limit is reached or before any value is set.
 */
package cn.rensaza.plugin.dao.datasource.connect;

public class SequenceValuePool {
	private String seqName=null;
	private long currentValue=0;
	private long maxValue=0;
	public SequenceValuePool(String seqName) {
		super();
		this.seqName = seqName;
	}
	public String getSeqName() {
		return seqName;
	}
	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}
	public long getCurrentValue() {
		if(currentValue<maxValue){
			currentValue++;
			return currentValue;
		}
		return 0;
	}
	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
		maxValue = currentValue+99;
	}
	public long getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}
}
