// Stand-in for the game engine's Lua bridge (cocos2d-x, the host engine, not rebuilt): instead of
// calling the script's function it logs, under the tag "LuaBridge", the listener id and the value
// the script would get, so that a run or a test can read it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("LuaBridge", luaFunctionId + " " + value);
        return 0;
    }
}
