/*
 * Generates, at compile time, one registry class per module that maps route paths to annotated
 * Activity classes. init reads the module option and builds the logger, and process uses both.
 * process collects classes carrying XLRouteAnno and drops those that are not concrete Activity
 * subtypes, reporting an error for each one it drops. It then passes the remaining classes to
 * generateProvider. generateProvider builds a public class named from the module prefix that
 * implements RouteRegistrar, with one map.put statement per path, and writes it into the router
 * package through the Filer. Empty or duplicate paths abort processing with a RuntimeException.
 */
package android.fenrezo.xllibannotationprocessor.route;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.fenrezo.xllibannotationprocessor.ProcessorLogger;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedOptions;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;

/**
 * Declaring the option key lets the compiler accept the matching -A argument for this processor.
 */
@SupportedOptions(RouteConstants.moduleOption)
public class RouteProcessor extends AbstractProcessor {

    private ProcessorLogger logger;
    private String moduleName;

    public synchronized void init(ProcessingEnvironment env) {
        super.init(env);
        // A missing option leaves moduleName null, and process rejects that on its first call.
        moduleName = env.getOptions().get(RouteConstants.moduleOption);
        logger = new ProcessorLogger(env.getMessager());
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return Collections.singleton(XLRouteAnno.class.getName());
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {

        // The check runs before looking for annotated elements, so every round fails without the
        // option, even rounds that have nothing to route.
        if (moduleName == null || "".equals(moduleName)) {
            throw new RuntimeException(
                    String.format(
                            "No option `%s` passed to Route annotation processor.", RouteConstants.moduleOption));
        }

        Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(XLRouteAnno.class);
        // Rounds without annotated elements generate nothing, so later rounds that only see
        // generated sources exit here.
        if (elements == null || elements.isEmpty()) {
            return true;
        }

        Set<TypeElement> activities = new HashSet<>();

        for (Element element : elements) {
            // Only class-kind elements are cast to TypeElement. Anything else carrying the
            // annotation is skipped silently.
            if (element.getKind().isClass()) {
                if (isValidActivity((TypeElement) element)) {
                    activities.add((TypeElement) element);
                }
            }
        }

        // The set may be empty if every annotated class failed validation; a provider with an
        // empty handleRoute method is still generated.
        generateProvider(RouteConstants.toClassPrefix(moduleName), activities);
        //生成Provider类

        return true;
    }

    /**
     * The parameter is the class-name prefix for the generated type. Activities are assumed
     * already validated as concrete Activity subtypes.
     */
    private void generateProvider(String route, Set<TypeElement> activities) {

        // This builds the parameter type Map<String, Class<?>>, matching
        // RouteRegistrar.handleRoute, so the generated class implements the interface method
        // exactly.
        ParameterSpec param = ParameterSpec
                .builder(
                        ParameterizedTypeName.get(
                                ClassName.get(Map.class),
                                ClassName.get(String.class),
                                ParameterizedTypeName.get(
                                        ClassName.get(Class.class),
                                        WildcardTypeName.subtypeOf(Object.class)
                                )
                        ),
                        "map")
                .build();

        // The method is annotated @Override. Its name, taken from RouteConstants, must therefore
        // equal the interface method's name, or the generated source will not compile.
        MethodSpec.Builder methodSpecBuilder =
                MethodSpec
                        .methodBuilder(RouteConstants.handleRouteMethod)
                        .addAnnotation(Override.class)
                        .addModifiers(Modifier.PUBLIC)
                        .addParameter(param);

        // This holds the paths already emitted in this call and is used to detect duplicates
        // within the module.
        Set<String> routeSet = new HashSet<>();

        for (TypeElement activity : activities) {
            XLRouteAnno anno = activity.getAnnotation(XLRouteAnno.class);
            String subRoute = anno.path();
            if ("".equals(subRoute)) {
                throw new RuntimeException(
                        String.format(
                                "empty path in module %s; "
                                        + " in Activity : %s",
                                moduleName,
                                activity.getQualifiedName())
                );
            }

            // Iteration is over a HashSet, so the Activity named in the error is whichever of the
            // two clashing classes comes second in that order.
            if (routeSet.contains(subRoute)) {
                throw new RuntimeException(
                        String.format(
                                "%s path duplicated in module %s;"
                                        + " Activity %s",
                                subRoute,
                                moduleName,
                                activity.getQualifiedName())
                );
            }

            // $S writes the path as an escaped string literal and $T imports the class. For
            // example, path "main" on com.ex.MainActivity yields map.put("main",
            // MainActivity.class).
            methodSpecBuilder.addStatement(
                    "map.put($S, $T.class)", subRoute, ClassName.get(activity));

            routeSet.add(subRoute);
        }

        // The interface is looked up from the compiler's elements, so the generated class names it
        // through a ClassName.
        TypeElement typeElement =
                processingEnv
                        .getElementUtils()
                        .getTypeElement(RouteRegistrar.class.getName());

        // The class name is the module-derived prefix followed by the fixed provider suffix, so
        // each module gets its own class name.
        String name = route + RouteConstants.providerSimpleName;

        TypeSpec provider =
                TypeSpec.classBuilder(name)
                        .addModifiers(Modifier.PUBLIC)
                        .addSuperinterface(ClassName.get(typeElement))
                        .addMethod(methodSpecBuilder.build())
                        .addJavadoc(RouteConstants.generatedHeader)
                        .build();

        try {
            JavaFile
                    .builder(RouteConstants.routerPackage, provider)
                    .build()
                    .writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            // A write failure, for example a second write of the same class name, is only printed.
            // Compilation then continues without the provider.
            e.printStackTrace();
        }
    }

    /**
     * Errors are reported with ERROR kind, which fails the compilation. Returning false still lets
     * the other classes be processed in this round, so all invalid classes are reported together.
     */
    private boolean isValidActivity(TypeElement activity) {
        if (!isSubclassOf(activity, RouteConstants.activityClassName)) {
            logger.error(activity,
                    String.format("%s is not a subclass of Activity",
                            activity.getSimpleName().toString()));
            return false;
        }

        if (activity.getModifiers().contains(Modifier.ABSTRACT)) {
            logger.error(activity,
                    String.format(
                            "The class %s is abstract. You can't annotate abstract classes with @%s.",
                            activity.getQualifiedName(),
                            XLRouteAnno.class.getSimpleName()));
            return false;
        }

        return true;
    }

    /**
     * isSubtype also returns true when the element is the named class itself, not only a strict
     * subclass.
     */
    private boolean isSubclassOf(Element element, CharSequence superClassName) {
        return processingEnv
                .getTypeUtils()
                .isSubtype(
                        element.asType(),
                        processingEnv
                                .getElementUtils()
                                .getTypeElement(superClassName)
                                .asType()
                );
    }
}
