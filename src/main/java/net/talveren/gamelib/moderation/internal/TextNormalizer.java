/*
 * Normalizes text before filtering: full-width letters, digits and symbols, plus the full-width
 * yen sign, go through NFKC, and half-width katakana is rewritten to full-width by lookup in a
 * table that lists the two-character voiced forms before the single characters. Any other
 * character is copied as it is.
 */
package net.talveren.gamelib.moderation.internal;

import java.text.Normalizer;

public class TextNormalizer {
	
	// 全角に変換するか
	private static final String NORMALIZE_CHAR = "(?s).*[[！-ﾝ][￥]].*";
	// 半角カナと全角カナの変換テーブル
	private static final String[][] KANA_HAN_ZEN_TBL = {
		{"ｶﾞ","ガ"},{"ｷﾞ","ギ"},{"ｸﾞ","グ"},{"ｹﾞ","ゲ"},{"ｺﾞ","ゴ"},
		{"ｻﾞ","ザ"},{"ｼﾞ","ジ"},{"ｽﾞ","ズ"},{"ｾﾞ","ゼ"},{"ｿﾞ","ゾ"},
		{"ﾀﾞ","ダ"},{"ﾁﾞ","ヂ"},{"ﾂﾞ","ヅ"},{"ﾃﾞ","デ"},{"ﾄﾞ","ド"},
		{"ﾊﾞ","バ"},{"ﾋﾞ","ビ"},{"ﾌﾞ","ブ"},{"ﾍﾞ","ベ"},{"ﾎﾞ","ボ"},
		{"ﾊﾟ","パ"},{"ﾋﾟ","ピ"},{"ﾌﾟ","プ"},{"ﾍﾟ","ペ"},{"ﾎﾟ","ポ"},
		{"ｳﾞ","ヴ"},
		{"ｱ","ア"}, {"ｲ","イ"}, {"ｳ","ウ"}, {"ｴ","エ"}, {"ｵ","オ"},
		{"ｶ","カ"}, {"ｷ","キ"}, {"ｸ","ク"}, {"ｹ","ケ"}, {"ｺ","コ"},
		{"ｻ","サ"}, {"ｼ","シ"}, {"ｽ","ス"}, {"ｾ","セ"}, {"ｿ","ソ"},
		{"ﾀ","タ"}, {"ﾁ","チ"}, {"ﾂ","ツ"}, {"ﾃ","テ"}, {"ﾄ","ト"},
		{"ﾅ","ナ"}, {"ﾆ","ニ"}, {"ﾇ","ヌ"}, {"ﾈ","ネ"}, {"ﾉ","ノ"},
		{"ﾊ","ハ"}, {"ﾋ","ヒ"}, {"ﾌ","フ"}, {"ﾍ","ヘ"}, {"ﾎ","ホ"},
		{"ﾏ","マ"}, {"ﾐ","ミ"}, {"ﾑ","ム"}, {"ﾒ","メ"}, {"ﾓ","モ"},
		{"ﾔ","ヤ"},                 {"ﾕ","ユ"},                 {"ﾖ","ヨ"},
		{"ﾗ","ラ"}, {"ﾘ","リ"}, {"ﾙ","ル"}, {"ﾚ","レ"}, {"ﾛ","ロ"},
		{"ﾜ","ワ"},                                               {"ｦ","ヲ"},{"ﾝ","ン"},
		{"ｧ","ァ"}, {"ｨ","ィ"}, {"ｩ","ゥ"}, {"ｪ","ェ"}, {"ｫ","ォ"},
		{"ｯ","ッ"}, {"ｬ","ャ"}, {"ｭ","ュ"}, {"ｮ","ョ"}, 
		{"｡" ,"。"},{"｢" ,"「"},{"｣" ,"」"},{"､" ,"、"},{"･" ,"・"},{"ｰ" ,"ー"},
		{"","" }
	};
	
	/**
	 * 正規化を行う。
	 * @param srcStr 正規化対象文字列
	 */
	public String changeNormalizedText(String srcStr){
	
		String ret = srcStr;
	
		// The regex is a quick precheck, so a string with no character in the target ranges is
		// returned unchanged. A null srcStr throws NullPointerException here.
		if(ret.matches(NORMALIZE_CHAR)){
			
			StringBuffer sb = new StringBuffer();
			
			for(int i = 0; i < ret.length(); i++){
				Character c = ret.charAt(i);
				
				// Character.compareTo compares char values, so this is a range test; for example
				// ＡＢ１ becomes AB1.
				if((c.compareTo('！') >= 0 && c.compareTo('｠') <= 0) ||( c.compareTo('￥') == 0) ){
					// 全角英数記号を NFKC で正規化
					sb.append(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC));
				}
				
				else if(c.compareTo('｡') >= 0 && c.compareTo('ﾝ') <= 0){
					// 半角カタカナから全角カタカナ変換
					String kana = ret.substring(i);
					int  j;
					
					// The first entry that is a prefix of the remaining text wins, so ｶﾞ becomes ガ
					// rather than カ followed by a loose mark.
					for(j = 0; j < KANA_HAN_ZEN_TBL.length; j++){
						
						if(kana.startsWith(KANA_HAN_ZEN_TBL[j][0])){
							sb.append(KANA_HAN_ZEN_TBL[j][1]);
							// Skips the extra characters the entry consumed: a two-character match
							// such as ｶﾞ advances i by one here and by one more from the loop.
							i = i + KANA_HAN_ZEN_TBL[j][0].length() -1;
							break;
						}
					}
					
					// 該当なし
					if(j >= KANA_HAN_ZEN_TBL.length)
						sb.append(c);
				}
				else {
					sb.append(c);
				}
				
				}
				
			ret = sb.toString();
			}
		
		return ret;
	}

}
