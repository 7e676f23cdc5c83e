-- Requires every plug-in in the build, prints the names of each module's functions and quits.
local plugins = {
    "plugin.tpndebugmode",
    "plugin.tpnnetworking",
    "plugin.tpnunitylevelplay",
}

for _, name in ipairs(plugins) do
    local names = {}
    for functionName in pairs(require(name)) do
        names[#names + 1] = functionName
    end
    table.sort(names)
    print(name .. ": " .. table.concat(names, ", "))
end

love.event.quit()
