/*
 * Opens the bd_parameter form, then checks that its first plugin is BaseDataParameterFormPlugin
 * and that the form is still open after binding.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Host;

class BaseDataParameterFormPluginTest {
    @BeforeEach
    void reset() { Host.reset(); }

    @Test
    void parameterFormOpensAndBinds() {
        FormView v = CustomerStatusFilterControllerTest.open("bd_parameter");
        assertInstanceOf(BaseDataParameterFormPlugin.class, v.getPlugins().get(0));
        assertFalse(v.isClosed());
    }
}
