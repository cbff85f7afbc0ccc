// Stand-in for the push SDK's Application base class (the push service is not rebuilt here): a
// plain Application.
package com.baidu.c;

import android.app.Application;

public class a_2 extends Application {
}
