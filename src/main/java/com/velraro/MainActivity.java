/*
 * Binds the shared activity base to this game. It supplies the log tag and the alarm receiver
 * class, and hands the expansion-file download check to ApkExpansionActivityBase along with the
 * size and licensing key that ApkExpansionActivity declares.
 */
package com.velraro;

/** The launcher activity that Android creates. */
public class MainActivity extends MainActivityBase
{
  @Override
  protected String getTag() {
    return "Velraro";
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  protected Class<?> getAlarmReceiverClass() {
    return AlarmReceiver.class;
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void startDownloadingApkExpansionIfRequired()
  {
    ApkExpansionActivityBase.startDownloadingIfRequired(this, ApkExpansionActivity.class,
        ApkExpansionActivity.OBB_FILE_SIZE, ApkExpansionActivity.BASE64_PUBLIC_KEY);
  }
}
