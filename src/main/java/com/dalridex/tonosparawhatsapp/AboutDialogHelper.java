package com.dalridex.tonosparawhatsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
  static AlertDialog createAboutDialog(Context context) {
    String aboutTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

    // The themed context is used both to inflate the layout and to build the dialog, so both get
    // the same style, while strings are read from the plain context.
    Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
    View aboutLayout = View.inflate(dialogContext, R.layout.about_dialog, null);

    TextView appVersion = (TextView)aboutLayout.findViewById(R.id.app_version);
    // The version text goes through Html.fromHtml, so markup in the format resource is rendered;
    // if the package lookup fails, an empty version is inserted.
    if (appVersion != null) appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersionName(context))));

    TextView whoDeveloped = (TextView)aboutLayout.findViewById(R.id.app_developer);
    if (whoDeveloped != null) {
      // The name is wrapped in bold tags, which Html.fromHtml renders, and the row is then made
      // visible explicitly.
      whoDeveloped.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>sampledev</b>")));
      whoDeveloped.setVisibility(View.VISIBLE);
    }

    TextView buildVersion = (TextView)aboutLayout.findViewById(R.id.build_version);
    if (buildVersion != null) buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.5.1/329"));

    TextView copyright = (TextView)aboutLayout.findViewById(R.id.copyright);
    if (copyright != null) copyright.setText(context.getString(R.string.about_dialog_copyright, "2015"));

    View customHeader = aboutLayout.findViewById(R.id.about_separator);
    if (customHeader != null) customHeader.setVisibility(View.VISIBLE);

    View customFooter = aboutLayout.findViewById(R.id.about_andromo);
    if (customFooter != null) {
      customFooter.setVisibility(View.GONE);
    }

    View andromoLogo = aboutLayout.findViewById(R.id.andromo_logo);
    if (andromoLogo != null) {
      andromoLogo.setVisibility(View.GONE);
    }

    View adBanner = aboutLayout.findViewById(R.id.andromo_banner);
    if (adBanner != null) {
      adBanner.setVisibility(View.GONE);
    }

    TextView customText = (TextView)aboutLayout.findViewById(R.id.custom_text);
    if (customText != null) {
      customText.setVisibility(View.GONE);
    }

    // Analytics settings are loaded here, but the notice below is hidden whatever they contain.
    AnalyticsSettings.load();

    View analyticsNotice = aboutLayout.findViewById(R.id.analytics_notice);
    if (analyticsNotice != null) {
      analyticsNotice.setVisibility(View.GONE);
    }

    // A null listener on the positive button makes OK only dismiss the dialog.
    return new AlertDialog.Builder(dialogContext
      ).setTitle(aboutTitle
      ).setView(aboutLayout
      ).setPositiveButton(android.R.string.ok, null
      ).setIcon(R.drawable.ic_launcher_icon
      ).create();
  }

  /**
   * Reads versionName from this package's own PackageInfo; if NameNotFoundException is thrown, it
   * returns an empty string so the version text can still be formatted.
   */
  private static String getAppVersionName(Context context) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.versionName;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return "";
  }
}
