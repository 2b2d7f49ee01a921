package com.belrozo.videobox.view.sip.voicemail.encryption

/** Why an Activity page of the encrypted-data flow was opened. */
enum class ActivityFromType { ACCOUNT_INFO_CHANGED }

/** Which page opened the data-lost page. */
enum class DataLostFromType { ACTIVITY, REVIEW }

/** Why the encrypted-data alert is updated. */
enum class UpdateAlertFromType { REVOKE }

/** Which open pages of the encrypted-data flow a finish event closes. */
enum class GlobalFinishEventType { FINISH_ALL, FINISH_REVIEW, FINISH_ACTIVITY }
