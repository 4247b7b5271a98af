/*
 * Locates keywords in SQL text by scanning a char array, so callers can insert text after select,
 * detect select distinct or find order by. Each method finds a candidate first letter, checks the
 * rest of the keyword, skips spaces, then checks the next keyword. Matching is case-sensitive on
 * the lowercase words, and only the space character counts as a gap. The methods share only the
 * constant keyword arrays.
 */
package cn.rensaza.plugin.dao.datasource.util;

/**
 * 功能：查找SQL语句中关键字位置的工具
 */
public class SqlStatementHelp
{
	/** 关键字select */	
	protected static final char[] selectName="select".toCharArray();
	protected static final int selectNameCount=selectName.length;
	/** 关键字distinct */	
	protected static final char[] distinctName="distinct".toCharArray();
	protected static final int distinctNameCount=distinctName.length;
	/** 关键字order */	
	protected static final char[] orderName="order".toCharArray();
	protected static final int orderNameCount=orderName.length;
	/** 关键字by */	
	protected static final char[] byName="by".toCharArray();
	protected static final int byNameCount=byName.length;

	/** 
	 * 在select后面插入内容的地址,格式为select是否跟有distinct,有 则在distinct后面插入,没有则在select后插入
	 */
	public static int getAfterSelectInsertPoint(String sql)
	{
		char[] source=sql.toCharArray();
		int sourceCount=source.length;
		int ptr=0;
		/** 查找对应的select语句 */
		char name0=selectName[0];
		// Last index at which a full select still fits; a string shorter than six characters
		// returns -1 at once.
		int maxCount=sourceCount-selectNameCount;
		search:
		while (true)
		{
			while (ptr<=maxCount && source[ptr]!=name0)
				ptr++;
			if (ptr>maxCount)
				return -1;
			int srcItem=ptr+1;
			// Compares source[ptr+1..ptr+5] with elect; a mismatch resumes the search one
			// character further on.
			int srcEndPos=srcItem+(selectNameCount-1);
			int targetItem=1;
			/** 检查对应名称是否是select字样 */
			while (srcItem<srcEndPos)
			{
				if (source[srcItem++]!=selectName[targetItem++])
				{
					ptr++;
					continue search;
				}
			}
			/** 检查是否有distinct */
			while (srcItem<sourceCount)
			{
				// Skips spaces after select; any first character other than d means there is no
				// distinct, so the insert point is just after select.
				char c=source[srcItem++];
				if (c==' ')
					continue;
				else if (c!=distinctName[0])
					return ptr+selectNameCount;
				else //distinct 开头
					break;
			}
			// Unless more than seven characters follow the d, the point after select is used.
			srcEndPos=srcItem+(distinctNameCount-1);
			if (srcEndPos>=sourceCount)
				return ptr+selectNameCount;
			/** 检查对应名称是否是distinct字样 */
			targetItem=1;
			while (srcItem<srcEndPos)
			{
				if (source[srcItem++]!=distinctName[targetItem++])
					return ptr+selectNameCount;
			}
			// srcItem now sits just past distinct: for "select  distinct a,b" it is 16, while
			// "select  a,b" returned 6 earlier.
			return srcItem;
		}
	}
	/** 找select distinct的位置，如果不存在select distinct则返回-1 */
	public static int getSelectDistinctPoint(String sql)
	{
		// Same scan as getAfterSelectInsertPoint, but every outcome without distinct gives -1, and
		// a match gives the index of the s in select.
		char[] source=sql.toCharArray();
		int sourceCount=source.length;
		int ptr=0;
		/** 查找对应的select语句 */
		char name0=selectName[0];
		int maxCount=sourceCount-selectNameCount;
		search:
		while (true)
		{
			while (ptr<=maxCount && source[ptr]!=name0)
				ptr++;
			if (ptr>maxCount)
				return -1;
			int srcItem=ptr+1;
			int srcEndPos=srcItem+(selectNameCount-1);
			int targetItem=1;
			/** 检查对应名称是否是select字样 */
			while (srcItem<srcEndPos)
			{
				if (source[srcItem++]!=selectName[targetItem++])
				{
					ptr++;
					continue search;
				}
			}
			/** 检查是否有distinct */
			while (srcItem<sourceCount)
			{
				char c=source[srcItem++];
				if (c==' ')
					continue;
				else if (c!=distinctName[0])
					return -1;
				else //distinct 开头
					break;
			}
			srcEndPos=srcItem+(distinctNameCount-1);
			if (srcEndPos>=sourceCount)
				return -1;
			/** 检查对应名称是否是distinct字样 */
			targetItem=1;
			while (srcItem<srcEndPos)
			{
				if (source[srcItem++]!=distinctName[targetItem++])
					return -1;
			}
			// For "select  distinct a,b from c" this is 0.
			return ptr;
		}
	}
	/** 获取order by位置 */
	public static int getOrderbyPoint(String sql)
	{
		// Returns the index of the o in order when by follows after spaces; a mismatch drops that
		// candidate and the search continues.
		char[] source=sql.toCharArray();
		int sourceCount=source.length;
		int ptr=0;
		/** 查找对应的order语句 */
		char name0=orderName[0];
		int maxCount=sourceCount-orderNameCount;
		search:
		while (true)
		{
			while (ptr<=maxCount && source[ptr]!=name0)
				ptr++;
			if (ptr>maxCount)
				return -1;
			int srcItem=ptr+1;
			int srcEndPos=srcItem+(orderNameCount-1);
			/** 检查对应名称是否是order */
			int targetItem=1;
			while (srcItem<srcEndPos)
			{
				if (source[srcItem++]!=orderName[targetItem++])
				{
					ptr++;
					continue search;
				}
			}
			/** 检查是否有by字样 */
			while (srcItem<sourceCount)
			{
				char c=source[srcItem++];
				if (c==' ')
					continue;
				else if (c!=byName[0])
				{
					// A word other than by after order, as in "order  c", moves the search on
					// instead of giving up.
					ptr++;
					continue search;
				}
				else //by 开头
					break;
			}
			srcEndPos=srcItem+(byNameCount-1);
			if (srcEndPos>=sourceCount)
				return -1;
			/** 检查对应名称是否是by字样 */
			targetItem=1;
			while (srcItem<srcEndPos)
			{
				if (source[srcItem++]!=byName[targetItem++])
				{
					ptr++;
					continue search;
				}
			}
			// For sql1 in main this is 40, and for sql2 it is 31.
			return ptr;
		}
	}
	/**
	 * Prints 16:6:16, then 0:-1:0, then 40:31:-1 for the three sample statements.
	 */
	public static void main(String[] args)
	{
		String sql1="select  distinct a,b from c where a > 1 order  by c";
		String sql2="select  a,b from c where a > 1 order  by c";
		String sql3="select  distinct a,b from c where a > 1 order  c";
		int ptr1=getAfterSelectInsertPoint(sql1);
		int ptr2=getAfterSelectInsertPoint(sql2);
		int ptr3=getAfterSelectInsertPoint(sql3);
		System.out.println(new StringBuffer().append(ptr1).append(":").append(ptr2).append(":").append(ptr3).toString());
		ptr1=getSelectDistinctPoint(sql1);
		ptr2=getSelectDistinctPoint(sql2);
		ptr3=getSelectDistinctPoint(sql3);
		System.out.println(new StringBuffer().append(ptr1).append(":").append(ptr2).append(":").append(ptr3).toString());
		ptr1=getOrderbyPoint(sql1);
		ptr2=getOrderbyPoint(sql2);
		ptr3=getOrderbyPoint(sql3);
		System.out.println(new StringBuffer().append(ptr1).append(":").append(ptr2).append(":").append(ptr3).toString());
	}

}
