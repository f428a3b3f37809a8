package com.lantalio.asm.dispatcher;

import java.lang.reflect.Method;

/**
 * Stand-in for the host's bytecode-weaving dispatcher. The last argument is
 * "owner|method|[parameter types]|return|flag": flag 0 invokes that method on the first argument
 * with the arguments between; flag 1 is a notice of a callback that the caller runs itself.
 */
public class QASMDispatcher {
    public static Object dispatchVirtualMethod(Object... args) {
        String[] desc = ((String) args[args.length - 1]).split("\\|");
        if (!"0".equals(desc[4])) {
            return null;
        }
        String types = desc[2].substring(1, desc[2].length() - 1);
        String[] names = types.isEmpty() ? new String[0] : types.split(",\\s*");
        Object[] params = new Object[names.length];
        System.arraycopy(args, 1, params, 0, names.length);
        try {
            Class<?>[] classes = new Class<?>[names.length];
            for (int i = 0; i < names.length; i++) {
                classes[i] = Class.forName(names[i], false, args[0].getClass().getClassLoader());
            }
            Method method = Class.forName(desc[0], false, args[0].getClass().getClassLoader()).getMethod(desc[1], classes);
            return method.invoke(args[0], params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
