/*
 * Wraps a freshly created instance of a class in a dynamic proxy that counts and times calls to
 * each method annotated with Tap. Construction first scans the class through Javassist and
 * registers one Counter per tapped method, keyed by the hash of its name plus descriptor. The
 * proxy handler looks up that key on every call, and printStats reports the accumulated figures.
 */
package taptime;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.util.proxy.RuntimeSupport;

public class TapTime implements InvocationHandler {

    /**
     * "#.##" keeps at most two decimals, so 1.456 prints as 1.46.
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");
    private Object monitoredObj;

    /**
     * Per-method tally; aggregateTime holds microseconds, not milliseconds.
     */
    class Counter {
        String name;
        long count;
        long aggregateTime;
        String description;

        public Counter(String name) {
            this.name = name;
        }
    }
    /**
     * Keys are hash codes of method name plus JVM descriptor, built the same way in init and
     * invoke.
     */
    private final Map<Integer, Counter> table = new HashMap<Integer, Counter>();

    private Class monitoredClazz = null;
    
    private CtClass modifiedMonitoredClass = null;

    /**
     * init runs here so the table is filled before any proxy exists.
     */
    private TapTime(Class mClazz) {
        monitoredClazz = mClazz;
        init();
    }


    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         Counter cntr;
        // makeDescriptor yields the same descriptor form as CtMethod.getSignature, so this key
        // matches the one stored in init; untapped methods give null and are only forwarded.
        cntr = table.get((method.getName() + RuntimeSupport.makeDescriptor(method)).hashCode());
        if (cntr != null) {
            // Counted before the call, so calls that throw are counted too.
            cntr.count++;
        }
        long start = System.nanoTime();
        try {
            return method.invoke(monitoredObj, args);
        } catch (InvocationTargetException ex) {
            // Unwraps the target's exception so callers see the original throwable rather than the
            // reflection wrapper.
            throw ex.getCause();
        } finally {
            if (cntr != null) {
                // Runs in finally, so time spent in failing calls is added as well; dividing
                // nanoseconds by 1000 stores microseconds.
                cntr.aggregateTime += (System.nanoTime() - start) / 1000;
            }
        }

    }

    /**
     * Returns the proxy, or null if the class cannot be instantiated.
     */
    public static Object getInstance(Class mClazz){
        TapTime tapTime =  new TapTime(mClazz);
        return tapTime.getInstance();
    }

    private Object getInstance(){
        Object obj = null;
        try {
            monitoredObj = monitoredClazz.newInstance();
            // The proxy implements only the interfaces the class declares directly, so only those
            // methods are routed through invoke.
            obj = Proxy.newProxyInstance(monitoredClazz.getClassLoader(), monitoredClazz.getInterfaces(), this);
        } catch (InstantiationException ex) {
            Logger.getLogger(TapTime.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(TapTime.class.getName()).log(Level.SEVERE, null, ex);
        }
        return obj;
    }

    private void init(){
        Counter cntr;
        try {

            ClassPool pool = ClassPool.getDefault();
            modifiedMonitoredClass = pool.get(monitoredClazz.getName());
            CtMethod meth;
            // Register a counter for every @Tap method and instrument its entry point
            for(int i=0; i<modifiedMonitoredClass.getDeclaredMethods().length;i++){
                meth = modifiedMonitoredClass.getDeclaredMethods()[i];
                if(meth.hasAnnotation(Tap.class)){
                    cntr = new Counter(meth.toString());
                    Tap tap = (Tap) meth.getAnnotation(Tap.class);
                    // noDescription takes precedence over value, storing an empty description that
                    // printStats then skips.
                    cntr.description = tap.noDescription() ? "" : tap.value();
                    table.put((meth.getName() + meth.getSignature()).hashCode(), cntr);
                    meth.insertBefore("{ System.out.println(\"Hello.say():\"); }");
                }
            }

        } catch (NotFoundException ex) {
            Logger.getLogger(TapTime.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CannotCompileException ex) {
            Logger.getLogger(TapTime.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(TapTime.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void printStats(){
        Monitor monitor = (Monitor) monitoredClazz.getAnnotation(Monitor.class);
        // The class header prints only when Monitor is present, not suppressed and non-empty.
        if (monitor != null && !monitor.noDescription() && !monitor.value().isEmpty()) {
            System.out.println("Monitor :" + monitor.value());
        }
        // HashMap iteration means methods print in no fixed order.
        Iterator<Integer> it = table.keySet().iterator();
        int methodKey;
        Counter cntr;
        while(it.hasNext()){
            methodKey = it.next();
            cntr = table.get(methodKey);
            System.out.println("Method  :" + cntr.name);
            if (!cntr.description.isEmpty()) {
                System.out.println("        [Description:" + cntr.description + "]");
            }
            System.out.println("        [Call count:" + cntr.count + "]");
            // Methods with zero calls print 0 instead of dividing by zero; for example, 4500
            // microseconds over 3 calls gives 4500/1000/3 = 1.5ms.
            System.out.println("        [Avg time  :" + format.format(cntr.count == 0 ? 0.0 : cntr.aggregateTime/1000.0/cntr.count) + "ms]");
            System.out.println("        [Total time:" + format.format(cntr.aggregateTime/1000.0) + "ms]");
        }
    }
}
