package com.bokecc.sdk.mobile.demo.play;

/**
 * 免费视频的在线播放 (CourseInfo's free sections and CourseBuiedInfo's sections with isfree "1"): the same
 * player as MediaPlayActivity.
 */
public class MediaPlayActivityFree extends MediaPlayActivity {
}
