// Stand-in for the so.util library, which no registry serves: only what this project calls.
package so.util;

public class DebugOutput
{
	public static void error(String message)
	{
		System.err.println(message);
	}
}
