/*
 * A post: the Bbs_Comment fields plus a list of its comments.
 */
package com.zallaria.object;

import java.util.List;

/*
 * 爆贴
 */
public class Bbs_Article extends Bbs_Comment
{

	public List<Bbs_Comment> contentsEvaluation;
}
