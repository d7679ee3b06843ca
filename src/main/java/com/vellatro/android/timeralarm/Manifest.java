package com.vellatro.android.timeralarm;

/**
 * このファイルは自動生成されます！ 手動で編集しないでください！<br/>
 * <p/>
 * AndroidManifest.xml で設定されている権限を特定するためのクラスです。<br/>
 * <p/>
 * 該当する権限がまだ AndroidManifest.xml に追加されていない場合、<br/>
 * コンパイルエラーになります。<br/>
 * エラーを回避する場合は AndroidManifest.xml にパーミッションを追記してください。<br/>
 */
public final class Manifest {
	/**
	 * This string must match the permission declared in AndroidManifest.xml.
	 */
	public static final class permission {
		/** Permission to receive remote Cloud to Device messages for the package com.vellatro.android.timeralarm */
		public final static String C2D_MESSAGE = "com.vellatro.android.timeralarm.permission.C2D_MESSAGE";
	}
}
