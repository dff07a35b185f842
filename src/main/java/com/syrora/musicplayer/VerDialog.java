/*
 * Shows a dialog with the app version as its title, a fixed release-notes text, an OK button that
 * closes it, and a mail button that closes it and starts a prefilled mail intent. All setup runs
 * in the constructor. The layout is set first so the view lookups can find the text view and both
 * buttons. The window is then widened to most of the screen width and the listeners are attached,
 * so a caller only needs to construct the dialog and call show().
 */
package com.syrora.musicplayer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import k3.app.Exmuisc.R;

public class VerDialog extends Dialog {

    /**
     * Built only from constant strings, so the concatenation happens at compile time; lines are
     * split by \n and entries by blank lines, which the TextView shows as they are.
     */
    private static final String TEXT=
                    "パクリアプリがあったので削除申請しました。\n報告してくれた方ありがとうございます。\n\n" +
                    "2015/12/28:ver1.0.7\n" +
                    "・android6以下で起動しないバグ修正\n\n" +
                    "2015/12/13:ver1.0.6\n" +
                    "・アルバム表示の高速化\n" +
                    "・シェアにアルバムアート追加\n" +
                    "・スペルミスの訂正\n\n" +
                    "2013/08/16:ver1.0.5\n" +
                    "・BlueToothの再生停止に対応\n" +
                    "・停止中にnext backするとさい再生するバグ修正\n" +
                    "・再生キューへの曲追加機能の追加\n" +
                    "・アルバムリストの位置記憶とfastScrollの追加\n\n" +
                    "2013/07/21:ver1.0.4\n" +
                    "・再生リストで飛ぶバグ修正\n" +
                    "・プレーリストのバグ修正\n\n" +
                    "2012/09/21:ver1.0.3\n" +
                    "・リストのソート設定\n" +
                    "・通知領域の色選択\n" +
                    "・バグの修正\n\n" +
                    "2012/09/12:ver1.0.2\n" +
                    "・widgetで反応しないバグを修正\n" +
                    "・イヤホンプラグ着脱バグ修正\n" +
                    "・イヤホンボタンでの再生制御実装\n" +
                    "・アルバムリストの画像取得部改変\n" +
                    "・アルバムリスト取得時のDBアクセスバグ修正\n" +
                    "・要望用メールボタン設置(気軽にどうぞ)\n\n" +
                    "2012/09/08-2:ver1.0.1\n" +
                    "・設定にwidgetでの表示項目追加\n" +
                    "・widgetのアルバム領域タップで表示切り替え\n" +
                    "・widget preview追加(4.x)\n" +
                    "・通知領域のアプリ終了時のバグ修正\n\n" +
                    "2012/09/08:ver1.0\n" +
                    "・通知バーでの再生制御(4.x)\n" +
                    "・前曲ボタンの処理ミス修正\n" +
                    "・落ちなくなった！(startForeground)\n\n" +
                    "2012/09/07:ver0.9.0\n" +
                    "・タイトル長押しで#nowPlaying\n" +
                    "・外部からの共有による再生サポート\n\n" +
                    "2012/09/06-2:ver0.8.6\n" +
                    "・android v2.1までサポート(エフェクト非対応)\n\n" +
                    "2012/09/06:var0.8.4\n" +
                    "・メニュー処理ミスの修正\n" +
                    "・次曲ボタンの処味ミス修正\n\n" +
                    "2012/09/03:var0.8.3\n" +
                    "・レイアウトの全見直し(px→dp)\n" +
                    "・リストの文字サイズ変更可能\n" +
                    "・タイトルやアルバム名のと自動スクロール\n\n" +
                    "2012/08/27:var0.8.2\n" +
                    "・リリース後のソースコードを消してしまったので復元\n" +
                    "・ロック画面での操作実装(4.x)\n" +
                    "・4.0でのビルドに伴いボタンにメニューを追加\n" +
                    "・アルバムリストの動作軽量化\n\n" +
                    "Special Thanks!!\n" +
                    "Design:Designer A";

    private TextView Text;
    private View button;

    public VerDialog( final Context context ) {
        super(context);
        // This must come before the findViewById calls below: until a content view is set, the
        // lookups return null and the setOnClickListener calls would throw.
        setContentView(R.layout.verdialog);
        // The version number comes from the R.string.ver resource; only the "ver:" prefix is fixed
        // here.
        setTitle( "ver:" + context.getResources().getString(R.string.ver) );

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Takes 95% of the screen width in pixels, truncated by the int cast; for example, 1080 px
        // gives 1026 px. The height stays as the layout sets it.
        int dialogWidth = (int)(metrics.widthPixels * 0.95);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dialogWidth;
        // The width change only applies once the edited attributes are passed back to the window.
        getWindow().setAttributes(lp);

        Text = (TextView)findViewById(R.id.text);
        button = findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v ) {
                    dismiss();
            }
        });
        Button mail = (Button)findViewById(R.id.mail);
        mail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v ) {
                // The dialog is dismissed before the mail app starts, so it is already gone when
                // the user comes back.
                dismiss();
                Uri uri = Uri.parse("mailto:developer@mail.example");
                Intent it = new Intent(Intent.ACTION_SENDTO,uri);
                it.putExtra( Intent.EXTRA_SUBJECT,"Head speaker");
                // NEW_TASK lets startActivity work even when the given context is not an Activity.
                it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                try {
                    context.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Text.setText(TEXT);



    }
}
