/*
 * Exposes a script function that takes a directory name and an optional file name, opens a
 * LocalObject stored under the current movie's file name, and returns it, or undefined on any
 * failure. invoke(id, args) sends id 335, the id registered in the property table, to getLocal and
 * passes any other id up to the superclass.
 */
package unnamed;

public final class GetLocalFunction extends ConstructorFunction {
	private static final PropertyDef[] functionDefs = new PropertyDef[]{new PropertyDef("getLocal", 335, 48)};

	public static PropertyTable definition = new PropertyTable(functionDefs, descriptor);

	public GetLocalFunction(ScriptObject object, ScriptObject dynamicClass) {
		super(object, dynamicClass);
	}
	
	/**
	 * Calling the function object directly does nothing and yields undefined.
	 */
	public final Object invoke(ScriptObject object, Arguments args) {
		return Values.UNDEFINED;
	}

	public final PropertyTable getPropertyTable() {
		return definition;
	}
	
	public final Object invoke(int id, Arguments args) {
		switch (id) {
			case 335:
				return this.getLocal(args);
			default:
				return super.invoke(id, args);
		}
	}

	private Object getLocal(Arguments args) {
		int argCount;
		
		// Only one or two arguments are accepted; any other count yields undefined.
		if ((argCount = args.count) >= 1 && argCount <= 2) {
			Object arg = args.get(0);
			if (arg.getClass() == String.class) {
				String dir = (String) arg;
				boolean init = true;

				// reject names containing any of these characters
				for (int i = 0, charCount = " ~%&\\;:\"',<>?#".length(); i < charCount; ++i) {
					if (dir.indexOf(" ~%&\\;:\"',<>?#".charAt(i)) != -1) {
						init = false;
						break;
					}
				}

				if (init) {
					String fname = null;
					// A second argument that is not a String is ignored, so the file name stays
					// null.
					if (argCount == 2 && (arg = args.get(1)).getClass() == String.class) {
						fname = (String) arg;
					}

					String src = Engine.getMovie().getSourceUrl();
					// The part after the last '/', else after the last backslash, else the whole source.
					String path = src.lastIndexOf('/') != -1 ? src.substring(src.lastIndexOf('/')) : null;
					if (path == null && src.lastIndexOf('\\') != -1) {
						path = src.substring(src.lastIndexOf('\\'));
					}

					if (path != null) {
						path = path.substring(1);
					} else if (src != null) {
						path = src;
					}

					// Example: a source ending in "games/demo.swf" gives "/demo.swf", trimmed to
					// "demo.swf", so directory "saves" opens "demo.swf/saves/"; if that open
					// fails, the result is undefined.
					if (path != null) {
						StringBuffer buff = new StringBuffer(path);
						buff.append('/').append(dir).append('/');
						LocalObject local = new LocalObject(super.prototype);
						if (local.open(buff.toString(), fname)) {
							return local;
						}
					}
				}
			}
		}

		return Values.UNDEFINED;
	}
}
