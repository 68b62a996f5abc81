package unnamed;

public final class ScriptObjectHandle {
	public static Class lockClass;

	public ScriptObject scriptObject;

	public ScriptObjectHandle(ScriptObject obj) {
		this.scriptObject = obj;
	}

	// Constructs a new object from the member with the given name, passing at most one argument.
	public final ScriptObjectHandle callMethod(String name, Object arg) {
		Object field;
		ScriptObjectHandle s = null;

		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		// Every handle shares one class-wide lock, so all script access through handles is
		// serialized.
		synchronized (lockClass) {
			field = this.scriptObject.getMember(name, true);
			if (field instanceof ConstructorFunction) {
				int argCount = 0;
				if (arg != null) {
					argCount = 1;
				}

				Object[] args = new Object[argCount];
				if (arg != null) {
					args[0] = arg;
				}

				ScriptObject result = ((ConstructorFunction) field).newInstance(new Arguments(args, argCount));
				s = new ScriptObjectHandle(result);
			}
		}

		return s;
	}

	public final Object getValue(String name) {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		synchronized (lockClass) {
			return this.scriptObject.getMember(name);
		}
	}

	public final void setValue(String name, Object value) {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		synchronized(lockClass) {
			// Unwraps handles so the script object itself is stored, not the wrapper.
			if (value instanceof ScriptObjectHandle) {
				value = ((ScriptObjectHandle) value).scriptObject;
			}

			this.scriptObject.setMember(name, value, 1);
		}
	}

	public final Object callFunction(String function, Object[] arguments) {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		synchronized(lockClass) {
			// A null array means no arguments.
			return this.scriptObject.callMethod(function, arguments == null ? Arguments.EMPTY : new Arguments(arguments, arguments.length));
		}
	}

	public final void removeValue(String name) {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		synchronized(lockClass) {
			this.scriptObject.deleteMember(name);
		}
	}

	public final boolean hasValue(String name) {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		synchronized(lockClass) {
			return this.scriptObject.hasMember(name);
		}
	}

	public final long getHash() {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.EngineFacade");
		}

		synchronized(lockClass) {
			// Widens the int hash, so the value always fits in 32 bits and may be negative.
			return (long) this.scriptObject.hashCode();
		}
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
