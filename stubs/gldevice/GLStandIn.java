package gldevice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GL device (GL10 and GL11), which the JVM has none of. It hands out texture ids
 * and keeps the arguments of the last call of each name, so what it was asked to draw can be read
 * back: last.get("glDrawArrays")[2] is the number of points drawn.
 */
public class GLStandIn implements InvocationHandler {
	public final Map<String, Object[]> last = new HashMap<String, Object[]>();
	public int textures;
	public final GL11 gl = (GL11)Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, this);

	public Object invoke(Object proxy, Method method, Object[] args) {
		last.put(method.getName(), args);
		if (method.getName().equals("glGenTextures"))
			for (int i = 0; i < (Integer)args[0]; i++)
				((int[])args[1])[(Integer)args[2] + i] = ++textures;
		Class<?> type = method.getReturnType();
		return type == int.class ? (Object)0 : type == boolean.class ? (Object)false : null;
	}
}
